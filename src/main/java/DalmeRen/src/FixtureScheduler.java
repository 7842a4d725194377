package DalmeRen.src;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//BUILDS THE LEAGUE OF A DIVISION AND THE FIXTURES OF A WEEK
public class FixtureScheduler {

    private String divisionStoreName = "divisiondata";
    private String[] teamInfo;
    private String division;
    private int week;
    private String[][] leagueTable;

    public FixtureScheduler(String[] teamInfo) {
        this.teamInfo = teamInfo;
        division = teamInfo[2];
    }

    public FixtureScheduler(String division, int week, String[][] leagueTable) {
        this.division = division;
        this.week = week;
        this.leagueTable = leagueTable;
    }

    /**
     * Reads the division's record, "name*XX*rating*" for each team, into one table row per team in
     * record order, with the played, won, drawn, lost, goal difference and points columns at "0".
     * The last row takes the finishing order once sortTable has run. firstRecord is the record id
     * of PR, and D1, D2 and D3 follow it.
     */
    public String[][] buildLeague(int firstRecord) {
        try {
            RecordStore store = RecordStore.openRecordStore(divisionStoreName, false);
            String[] fields = DalmeRenMidlet.fields(new String(store.getRecord(firstRecord + "PRD1D2D3".indexOf(division) / 2)), '*');
            store.closeRecordStore();
            int teams = fields.length / 3;
            leagueTable = new String[teams + 1][9];
            for (int x = 0; x <= teams; x++) {
                for (int y = 0; y < 9; y++) {
                    leagueTable[x][y] = (x < teams && y < 3) ? fields[x * 3 + y] : "0";
                }
            }
        } catch (RecordStoreException e) {
        }
        return leagueTable;
    }

    //the fixtures of the week in teamInfo[5]
    public String[][] scheduleFixtures() {
        week = Integer.parseInt(teamInfo[5]);
        return getFixtures();
    }

    /**
     * Round robin by the circle method: the last row stays put while the others turn one place a
     * week, so n teams meet each other once in n - 1 weeks, then again with home and away swapped.
     * Each row is home name, division, rating and table row, then the same for the away team.
     */
    public String[][] getFixtures() {
        int teams = leagueTable.length - 1;
        int round = (week - 1) % (teams - 1);
        boolean second = ((week - 1) / (teams - 1)) % 2 == 1;
        String[][] fixtures = new String[teams / 2][8];
        for (int x = 0; x < teams / 2; x++) {
            int home = (round + x) % (teams - 1);
            int away = (x == 0) ? teams - 1 : (round + teams - 1 - x) % (teams - 1);
            // Home and away swap every other week, so each team mostly alternates them.
            if (second != (round % 2 == 1)) {
                int swap = home;
                home = away;
                away = swap;
            }
            for (int y = 0; y < 3; y++) {
                fixtures[x][y] = leagueTable[home][y];
                fixtures[x][y + 4] = leagueTable[away][y];
            }
            fixtures[x][3] = Integer.toString(home);
            fixtures[x][7] = Integer.toString(away);
        }
        return fixtures;
    }
}
