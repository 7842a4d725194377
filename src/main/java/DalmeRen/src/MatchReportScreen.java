/*
 * Builds the week's screen from the arrays the MIDlet loaded and passes the same array references
 * on to WeekResultsScreen when a command is pressed. The constructor finds the club's fixture by
 * name, shows it with the bank and the club's table row, and makes the form current straight away,
 * so creating the object is what puts it on screen. Play scores the club's match here and hands
 * over the result. Sim hands over the arrays with no result of its own.
 */
package DalmeRen.src;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

//SHOWS THE WEEK AND THE CLUB'S FIXTURE, THEN PLAYS OR SIMULATES THE WEEK
public class MatchReportScreen implements CommandListener {

    private static final Command playCommand = new Command("Play", Command.OK, 1);
    private static final Command simCommand = new Command("Sim", Command.SCREEN, 2);
    private Display display;
    private DalmeRenMidlet midlet;
    private WeekResultsScreen resultsScreen;
    private Form form;
    private Random random = new Random();
    private int[] clubValues;
    private String[] clubInfo;
    private String[][] squadInfo;
    private int[][] squadStats;
    private String[][] leagueTable;
    private String[][] fixtures;
    /**
     * The club's row in fixtures, found once by the constructor and used by both commands.
     */
    private int fixture;
    /**
     * 1 when the club is the home side and 0 when it is away; it also serves as a factor in the
     * gate sum.
     */
    private int home;

    public MatchReportScreen(Display display, DalmeRenMidlet midlet, int[] clubValues, String[] clubInfo, String[][] squadInfo, int[][] squadStats, String[][] leagueTable, String[][] fixtures) {
        this.display = display;
        this.midlet = midlet;
        this.clubValues = clubValues;
        this.clubInfo = clubInfo;
        this.squadInfo = squadInfo;
        this.squadStats = squadStats;
        this.leagueTable = leagueTable;
        this.fixtures = fixtures;
        //find the club's fixture
        for (fixture = 0; !fixtures[fixture][0].equals(clubInfo[0]) && !fixtures[fixture][4].equals(clubInfo[0]); fixture++) {
        }
        // The search above needs the club's name in column 0 or 4 of some fixture. home then picks
        // column 3 or 7, the club's own table row, for the summary.
        home = fixtures[fixture][0].equals(clubInfo[0]) ? 1 : 0;
        String[] row = leagueTable[Integer.parseInt(fixtures[fixture][home == 1 ? 3 : 7])];

        form = new Form("Week " + clubInfo[5]);
        form.append(fixtures[fixture][0] + " v " + fixtures[fixture][4] + "\n");
        form.append("Bank £" + clubValues[0] + "\n");
        // Columns 3 to 8 are played, won, drawn, lost, goal difference and points, laid out as
        // buildLeague creates them.
        form.append("P" + row[3] + " W" + row[4] + " D" + row[5] + " L" + row[6] + " GD" + row[7] + " Pts" + row[8]);
        form.addCommand(playCommand);
        form.addCommand(simCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == playCommand) {
            // Five attempts: a side scores when its rating and a roll of 0-99 beat the other's by
            // more than 25.
            int homeGoals = 0, awayGoals = 0;
            for (int attempt = 0; attempt < 5; attempt++) {
                // The ratings sit in columns 2 and 6. For example, home 60 with a roll of 40
                // against away 50 with a roll of 20 gives 30, which is a home goal. Any result
                // from -25 to 25 scores for neither side.
                int chance = Integer.parseInt(fixtures[fixture][2]) + random.nextInt(100) - Integer.parseInt(fixtures[fixture][6]) - random.nextInt(100);
                if (chance > 25) {
                    homeGoals++;
                } else if (chance < -25) {
                    awayGoals++;
                }
            }
            // A home match fills between half the ground (slot 16) and all of it; away earns no gate.
            clubValues[2] = home * clubValues[16] * (50 + random.nextInt(51)) / 100;
            // Row 0 is the club's match; WeekResultsScreen fills the other rows.
            int[][] matchResults = new int[fixtures.length][4];
            // Each row holds the home table row, its goal difference, the away table row and its
            // goal difference; a 3-1 home win stores 2 and -2.
            matchResults[0][0] = Integer.parseInt(fixtures[fixture][3]);
            matchResults[0][1] = homeGoals - awayGoals;
            matchResults[0][2] = Integer.parseInt(fixtures[fixture][7]);
            matchResults[0][3] = awayGoals - homeGoals;
            // The raw goals go along with the row, which keeps only the differences.
            resultsScreen = new WeekResultsScreen(display, midlet, clubValues, clubInfo, squadInfo, squadStats, leagueTable, fixtures, matchResults, homeGoals, awayGoals);
        } else if (c == simCommand) {
            // The same arrays are passed with no club result.
            resultsScreen = new WeekResultsScreen(display, midlet, clubValues, clubInfo, squadInfo, squadStats, leagueTable, fixtures);
        }
    }
}
