/*
 * Runs one league week on a single form: pressing OK scores every fixture, updates the league
 * table, the club's finances and its squad, and advances the week counter. The user's match takes
 * its score from the goals passed in, and every other fixture is simulated from team ratings. All
 * arrays come from the caller and are changed in place, then handed on. Either the next week's
 * fixtures are scheduled and saved and a MatchReportScreen is built, or, once the week counter
 * reaches its end value, a SeasonOverScreen is built. The steps must run in order because each
 * reads values the previous one wrote.
 */
package DalmeRen.src;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class WeekResultsScreen
  implements CommandListener
{
  private Display display;
  private String clubStoreName = "clubdata";
  private String divisionStoreName = "divisiondata";
  private String quickSaveStoreName = "quicksavedata";
  private RecordStore clubStore;
  private RecordStore divisionStore;
  private RecordStore quickSaveStore;
  private String resultsMode = "Results";
  private String resultsText = "";
  private String formTitle = "Results";
  private String alertMode = "Alert";
  /**
   * Removed as soon as processing starts, so one form can run the week only once.
   */
  private static final Command OK_COMMAND = new Command("Ok", Command.OK, 1);
  private DalmeRenMidlet midlet;
  private List list;
  private int[] clubValues;
  private String[] clubInfo;
  private String[][] squadInfo;
  private int[][] squadStats;
  private String[][] leagueTable;
  private String[][] fixtures;
  private int[] standings;
  /**
   * Each row is {home table row, home goal difference, away table row, away goal difference}, and
   * updateTable reads one row per fixture.
   */
  private int[][] matchResults;
  private Random random = new Random();
  private int randomValue = 0;
  private int selection;
  private int userHomeGoals = 0;
  private int userAwayGoals = 0;
  /**
   * The next matchResults row to write: 1 when the caller supplied the goals, reset to 0 by
   * showForm in the simulated case.
   */
  private int resultIndex = 1;
  private int counter = 0;
  private int trainingCost = 0;
  private int trainingThreshold = 0;
  private int repayment = 0;
  /**
   * Set to 1 only by the constructor without goals; it zeroes gate income and wages and records
   * the user's own fixture as a computed row.
   */
  private int simulated = 0;
  private Form form;
  private String message = null;
  private String standingsText;
  private String statusText;
  private String infoText;
  private String mode = null;
  private Gauge progressGauge;
  private MatchReportScreen matchReportScreen;
  private FixtureScheduler fixtureScheduler;
  private SeasonOverScreen seasonOverScreen;
  private DataSaver dataSaver;
  private int wageTotal;
  private int moraleBase = 0;
  private int moraleChange = 0;
  private int goalBonusMorale = 0;
  private int winBonusMorale = 0;
  private int seasonOver = 0;
  /**
   * Added to both sides' ratings, so lower divisions (larger bonus) weigh more heavily in the
   * awayStrength/3 and homeStrength/3 terms; stays 0 for any other division code.
   */
  private int divisionBonus = 0;

  /**
   * Used when the user's match was played: simulated stays 0, so row 0 of the supplied
   * matchResults is kept and simulated fixtures fill rows from 1.
   */
  public WeekResultsScreen(Display display, DalmeRenMidlet midlet, int[] clubValues, String[] clubInfo, String[][] squadInfo, int[][] squadStats, String[][] leagueTable, String[][] fixtures, int[][] matchResults, int homeGoals, int awayGoals)
  {
    this.midlet = midlet;
    this.display = display;
    this.clubValues = clubValues;
    this.clubInfo = clubInfo;
    this.squadInfo = squadInfo;
    this.squadStats = squadStats;
    this.leagueTable = leagueTable;
    this.fixtures = fixtures;
    this.matchResults = matchResults;
    this.userHomeGoals = homeGoals;
    this.userAwayGoals = awayGoals;
    // Must run before any simulation because simulateMatch reads divisionBonus.
    setDivisionBonus();
    showForm();
    System.gc();
  }

  /**
   * Used when the user's match is not played: userHomeGoals and userAwayGoals stay 0, so the
   * user's fixture is recorded as 0-0.
   */
  public WeekResultsScreen(Display display, DalmeRenMidlet midlet, int[] clubValues, String[] clubInfo, String[][] squadInfo, int[][] squadStats, String[][] leagueTable, String[][] fixtures)
  {
    this.midlet = midlet;
    this.display = display;
    this.clubValues = clubValues;
    this.clubInfo = clubInfo;
    this.squadInfo = squadInfo;
    this.squadStats = squadStats;
    this.leagueTable = leagueTable;
    this.fixtures = fixtures;
    // One zeroed row per fixture, filled from row 0; the club's own fixture is recorded as shown.
    this.matchResults = new int[this.fixtures.length][4];
    this.simulated = 1;
    setDivisionBonus();
    showForm();
    System.gc();
  }

  public void showForm()
  {
    this.form = new Form("Results");
    this.progressGauge = new Gauge("Click OK", false, 100, 0);
    this.form.append(this.progressGauge);
    this.form.addCommand(OK_COMMAND);
    this.form.setCommandListener(this);
    this.display.setCurrent(this.form);
    // The mode only picks which branch of commandAction runs; the week is not processed until OK
    // is pressed.
    if (this.simulated == 1)
    {
      this.resultIndex = 0;
      this.mode = this.resultsMode;
    } else {
      this.mode = this.alertMode;
    }
  }

  /**
   * The division code in clubInfo[2] sets the bonus, e.g. "D2" gives 40, so ratings of 50 and 55
   * become 90 and 95.
   */
  private void setDivisionBonus() {
    if (this.clubInfo[2].equals("PR"))
      this.divisionBonus = 10;
    else if (this.clubInfo[2].equals("D1"))
      this.divisionBonus = 20;
    else if (this.clubInfo[2].equals("D2"))
      this.divisionBonus = 40;
    else if (this.clubInfo[2].equals("D3"))
      this.divisionBonus = 60;
  }

  /**
   * Assumed fixture row layout: [0] home name, [2] home rating, [3] home table row, [4] away name,
   * [6] away rating, [7] away table row. Names are cut to 7 characters, so shorter names throw.
   */
  private void calculateResults()
  {
    int fixtureCount = this.fixtures.length;
    for (int fixture = 0; fixture < fixtureCount; fixture++) {
      // In simulated mode the user's fixture gets its own row here, and resultIndex moves on, so
      // rows stay one per fixture.
      if ((this.simulated == 1) && (this.fixtures[fixture][0].equals(this.clubInfo[0]) || this.fixtures[fixture][4].equals(this.clubInfo[0])))
        this.matchResults[this.resultIndex++] = new int[] { Integer.parseInt(this.fixtures[fixture][3]), this.userHomeGoals - this.userAwayGoals, Integer.parseInt(this.fixtures[fixture][7]), this.userAwayGoals - this.userHomeGoals };
      if (this.fixtures[fixture][0].equals(this.clubInfo[0])) {
        // The text is always home name first with userHomeGoals-userAwayGoals, whichever side the
        // club is on.
        this.resultsText = (this.resultsText + this.fixtures[fixture][0].substring(0, 7) + " " + this.userHomeGoals + "-" + this.userAwayGoals + " " + this.fixtures[fixture][4].substring(0, 7) + "\n");
        // clubValues[10] holds the club's own goals and clubValues[12] a win flag (1 only for a
        // win, draws give 0); finishWeek and updateMorale read both.
        this.clubValues[10] = this.userHomeGoals;
        if (this.userHomeGoals > this.userAwayGoals)
          this.clubValues[12] = 1;
        else
          this.clubValues[12] = 0;
      }
      else if (this.fixtures[fixture][4].equals(this.clubInfo[0])) {
        this.resultsText = (this.resultsText + this.fixtures[fixture][0].substring(0, 7) + " " + this.userHomeGoals + "-" + this.userAwayGoals + " " + this.fixtures[fixture][4].substring(0, 7) + "\n");
        this.clubValues[10] = this.userAwayGoals;
        if (this.userHomeGoals < this.userAwayGoals)
          this.clubValues[12] = 1;
        else
          this.clubValues[12] = 0;
      }
      else {
        // Every other fixture is simulated; its row is written at resultIndex and the index moved
        // on here.
        simulateMatch(this.fixtures[fixture][0], Integer.parseInt(this.fixtures[fixture][2]), Integer.parseInt(this.fixtures[fixture][3]), this.fixtures[fixture][4], Integer.parseInt(this.fixtures[fixture][6]), Integer.parseInt(this.fixtures[fixture][7]));
        this.resultIndex += 1;
      }
      // The gauge's maximum is 100, so the bar shows the fixture number while results are
      // calculated.
      this.progressGauge.setValue(fixture);
      System.gc();
    }
  }

  /**
   * Each random draw takes characters 1-2 of the decimal text of nextInt(), giving a number from 0
   * to 99 (after the sign for negatives).
   */
  private void simulateMatch(String homeName, int homeRating, int homeIndex, String awayName, int awayRating, int awayIndex) {
    int homeScore = 0;
    int awayScore = 0;
    int homeStrength = homeRating + this.divisionBonus;
    int awayStrength = awayRating + this.divisionBonus;
    // A much weaker side is pulled closer and may get a bonus goal
    if (homeStrength - awayStrength <= -5) {
      homeStrength += (awayStrength - homeStrength) / 2;
      // Only a side pulled up by at least 5 gets the chance of a head-start goal, on a draw above
      // 66.
      if (Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 3)) > 66) {
        homeScore++;
      }
    } else if (awayStrength - homeStrength <= -5) {
      awayStrength += (homeStrength - awayStrength) / 2;
      if (Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 3)) > 66) {
        awayScore++;
      }
    }
    // Five chances in all, so a side scores at most 5 here, or 6 with the head-start goal.
    for (int attempt = 0; attempt <= 4; attempt++) {
      this.randomValue = Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 3));
      int homeChance = homeStrength + this.randomValue / 3 + awayStrength / 3;
      this.randomValue = Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 3));
      int awayChance = awayStrength + this.randomValue / 3 + homeStrength / 3;
      // The goal also needs the second draw above 25. Example: strengths 55 and 60, draws 90 and
      // 30 give 55+30+20=105 against 60+10+18=88, so home scores.
      if ((homeChance > awayChance) && (this.randomValue > 25)) {
        homeScore++;
      }
      else if ((homeChance < awayChance) && (this.randomValue > 25)) {
        awayScore++;
      }

    }

    // Both names are cut to 7 characters for the results list and to 3 for the form title, so each
    // needs at least 7.
    this.resultsText = (this.resultsText + homeName.substring(0, 7) + " " + homeScore + "-" + awayScore + " " + awayName.substring(0, 7) + "\n");

    // Stores table row indexes with opposite goal differences, which recordResult uses for win,
    // draw or loss.
    this.matchResults[this.resultIndex][0] = homeIndex;
    this.matchResults[this.resultIndex][1] = (homeScore - awayScore);
    this.matchResults[this.resultIndex][2] = awayIndex;
    this.matchResults[this.resultIndex][3] = (awayScore - homeScore);
    this.form.setTitle(homeName.substring(0, 3) + " " + homeScore + "-" + awayScore + " " + awayName.substring(0, 3));

    System.gc();
  }

  /**
   * Loops until a draw above 90, so randomValue ends between 91 and 99.
   */
  private void rollHighRandom() {
    int found = 0;
    while (found == 0) {
      this.randomValue = Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 3));
      if (this.randomValue > 90)
        found++;
    }
  }

  /**
   * Reads exactly fixtures.length rows, so calculateResults must have filled every one first.
   */
  private void updateTable()
  {
    int fixtureCount = this.fixtures.length;
    for (int fixture = 0; fixture < fixtureCount; fixture++) {
      recordResult(this.matchResults[fixture][0], this.matchResults[fixture][1]);
      recordResult(this.matchResults[fixture][2], this.matchResults[fixture][3]);
    }
    sortTable();
  }

  /**
   * Table cells are decimal strings that are parsed and written back. Column 3 counts games, 8
   * points, 7 goal difference, 5 draws and 6 losses, while columns 2 and 4 both rise on a win.
   */
  private void recordResult(int club, int goalDifference) {
    this.leagueTable[club][3] = (Integer.parseInt(this.leagueTable[club][3]) + 1 + "");
    // Example: a 2-1 home win gives the home row +1 game, +3 points, +1 goal difference and +1 in
    // columns 2 and 4, and the away row +1 game, -1 goal difference and +1 loss.
    if (goalDifference == 0) {
      this.leagueTable[club][8] = (Integer.parseInt(this.leagueTable[club][8]) + 1 + "");
      this.leagueTable[club][5] = (Integer.parseInt(this.leagueTable[club][5]) + 1 + "");
    }
    else if (goalDifference > 0) {
      this.leagueTable[club][2] = (Integer.parseInt(this.leagueTable[club][2]) + 1 + "");
      this.leagueTable[club][8] = (Integer.parseInt(this.leagueTable[club][8]) + 3 + "");
      this.leagueTable[club][7] = (Integer.parseInt(this.leagueTable[club][7]) + goalDifference + "");
      this.leagueTable[club][4] = (Integer.parseInt(this.leagueTable[club][4]) + 1 + "");
    }
    else if (goalDifference < 0) {
      this.leagueTable[club][7] = (Integer.parseInt(this.leagueTable[club][7]) + goalDifference + "");
      this.leagueTable[club][6] = (Integer.parseInt(this.leagueTable[club][6]) + 1 + "");
    }

    System.gc();
  }

  private void sortTable()
  {
    // The last table row holds the standings string, so clubs are rows 0 to length-2 and each
    // starts at the bottom place.
    int position = this.leagueTable.length - 1;
    int clubCount = this.leagueTable.length - 1;
    this.standings = new int[position];
    // Each club ranked below the current one moves it one place up the table
    for (int club = 0; club < clubCount; club++) {
      for (int other = 0; other < clubCount; other++)
        if (club != other)
          if (Integer.parseInt(this.leagueTable[club][8]) > Integer.parseInt(this.leagueTable[other][8]))
            position--;
          else if (Integer.parseInt(this.leagueTable[club][8]) == Integer.parseInt(this.leagueTable[other][8]))
            if (Integer.parseInt(this.leagueTable[club][7]) > Integer.parseInt(this.leagueTable[other][7]))
              position--;
            else if (Integer.parseInt(this.leagueTable[club][7]) == Integer.parseInt(this.leagueTable[other][7]))
              if (Integer.parseInt(this.leagueTable[club][4]) > Integer.parseInt(this.leagueTable[other][4]))
                position--;
              else if (Integer.parseInt(this.leagueTable[club][4]) == Integer.parseInt(this.leagueTable[other][4]))
                if (Integer.parseInt(this.leagueTable[club][5]) > Integer.parseInt(this.leagueTable[other][5]))
                  position--;
                else if (Integer.parseInt(this.leagueTable[club][5]) == Integer.parseInt(this.leagueTable[other][5]))
                  if (Integer.parseInt(this.leagueTable[club][6]) < Integer.parseInt(this.leagueTable[other][6]))
                    position--;
                  else if ((Integer.parseInt(this.leagueTable[club][6]) == Integer.parseInt(this.leagueTable[other][6])) && (club < other))
                    position--;
      // Tie-breaks are points, goal difference, column 4, draws, fewer losses, then the lower row.
      // Every pair is ordered one way, so each slot is filled once. Example: with 4 clubs, beating
      // all 3 others gives position 1, slot 0.
      this.standings[(position - 1)] = club;
      position = this.leagueTable.length - 1;
    }
    System.gc();
    // Builds a string such as "2!0!3!1!" of club rows from top place down and stores it in the
    // table's last row.
    this.standingsText = (this.standings[0] + "!");
    for (int index = 1; index < this.standings.length; index++)
      this.standingsText = (this.standingsText + this.standings[index] + "!");
    this.leagueTable[(this.leagueTable.length - 1)][0] = this.standingsText;
  }

  /**
   * Divides by clubValues[3] and clubValues[5], so both must be non-zero when simulated is 0.
   */
  private void calculateFinances() {
    if (this.simulated == 0) {
      rollHighRandom();
      // Example: with clubValues[2]=1000, clubValues[3]=50 and a draw of 95, the result is
      // 95*1000/50=1900, above 1000, so it becomes 1000-950=50.
      this.clubValues[4] = (this.randomValue * this.clubValues[2] / this.clubValues[3]);
      if (this.clubValues[4] > this.clubValues[2])
        this.clubValues[4] = this.clubValues[2] - 10 * this.randomValue;
      this.clubValues[6] = (this.randomValue * this.clubValues[2] / this.clubValues[5]);
      if (this.clubValues[6] > this.clubValues[2])
        this.clubValues[6] = this.clubValues[2] - 10 * this.randomValue;
    }
    else {
      this.clubValues[4] = 0;
      this.clubValues[6] = 0;
      this.clubValues[2] = 0;
    }
    // A non-positive clubValues[7] also clears the weekly amount in clubValues[8]; otherwise [8]
    // is taken off [7], and finishWeek subtracts [8] from the balance.
    if (this.clubValues[7] <= 0) {
      this.clubValues[8] = 0;
      this.clubValues[7] = 0;
    }
    else {
      this.clubValues[7] -= this.clubValues[8];
    }
    // Above 5000 half is repaid, e.g. 8000 leaves 4000 with 4000 repaid; otherwise everything left
    // is repaid, e.g. 3000 leaves 0.
    if (this.clubValues[13] > 5000) {
      this.repayment = (this.clubValues[13] / 2);
      this.clubValues[13] -= this.repayment;
    }
    else {
      this.repayment = this.clubValues[13];
      this.clubValues[13] = 0;
    }
  }

  /**
   * Sets clubValues[17] and wageTotal, which finishWeek adds to the balance, so it must run before
   * that sum.
   */
  private void updateSquad() {
    this.wageTotal = 0;
    this.trainingCost = 0;
    // A single character after index 1, giving a threshold from 0 to 9 for this week's skill
    // rises.
    this.trainingThreshold = Integer.parseInt(Integer.toString(this.random.nextInt()).substring(1, 2));

    // The bonus is twice the digit count, e.g. 250 has 3 digits and gives 6; a zero value leaves
    // the earlier bonus in place.
    if (this.clubValues[9] != 0)
      this.goalBonusMorale = (Integer.toString(this.clubValues[9]).length() * 2);

    if (this.clubValues[11] != 0) {
      this.winBonusMorale = (Integer.toString(this.clubValues[11]).length() * 2);
    }
    // Row 0 is skipped, so players start at row 1.
    for (int player = 1; player < this.squadStats.length; player++) {
      int skillSum = 0;
      for (int skill = 7; skill > 0; skill--) {
        skillSum += this.squadStats[player][skill];
      }
      // The average of skills 1-7 is stored in column 11 before training, so this week's rises do
      // not change the average used below.
      this.squadStats[player][11] = (skillSum / 7);
      this.wageTotal += this.squadStats[player][9];

      updateMorale(player);
      // Columns 12-18 hold the training for skills 1-7
      for (int training = 12; training < 19; training++) {
        // Example: skill 12, average 10 and training 3 cost 3*2*2=12; a skill at or below the
        // average costs just its training value.
        if (this.squadStats[player][(training - 11)] > this.squadStats[player][11])
          this.trainingCost += this.squadStats[player][training] * (this.squadStats[player][(training - 11)] - this.squadStats[player][11]) * (this.squadStats[player][(training - 11)] - this.squadStats[player][11]);
        else {
          this.trainingCost += this.squadStats[player][training];
        }
        // A skill rises by 1 only if its training is above twice the threshold and the skill is
        // below average+5.
        if ((this.squadStats[player][training] > this.trainingThreshold * 2) && (this.squadStats[player][(training - 11)] - 5 < this.squadStats[player][11])) {
          this.squadStats[player][(training - 11)] += 1;
        }
      }

    }

    System.gc();
    // Training cost enters the balance as a negative amount, 100 per unit.
    this.clubValues[17] = (0 - this.trainingCost * 100);
    // Wages are negated so finishWeek's sum subtracts them; in simulated mode they are zero.
    if (this.simulated == 0) {
      this.wageTotal = (0 - this.wageTotal);
    } else if (this.simulated == 1)
      this.wageTotal = 0;
  }

  private void updateMorale(int player)
  {
    // Uses integer division by avg*avg*40, so an average skill of 0 throws ArithmeticException.
    this.moraleBase = (this.squadStats[player][11] * this.squadStats[player][11] * 40);
    this.moraleChange = 0;
    // Example: average 10 gives a base of 4000; a wage of 4000 gives 100-100=0, then the goal and
    // win bonuses are added and 3 is added for a win or taken off otherwise.
    this.moraleChange = this.squadStats[player][9] * 100 / this.moraleBase - 100;
    this.moraleChange = (this.moraleChange + this.goalBonusMorale + this.winBonusMorale);
    if (this.clubValues[12] > 0)
      this.moraleChange += 3;
    else {
      this.moraleChange -= 3;
    }
    this.squadStats[player][8] = (this.squadStats[player][8] + this.moraleChange);
    if (this.squadStats[player][8] > 100)
      this.squadStats[player][8] = 100;
    // Values above 100 are capped at 100, and a value below 0 becomes 1.
    if (this.squadStats[player][8] < 0)
      this.squadStats[player][8] = 1;
    System.gc();
  }

  private void finishWeek()
  {
    // The week counter in clubInfo[5] is a decimal string; checkSeasonOver and FixtureScheduler
    // read the new value.
    this.clubInfo[5] = (Integer.parseInt(this.clubInfo[5]) + 1 + "");
    updateSquad();
    // Example of the goal term: clubValues[9]=200 with 2 goals in clubValues[10] takes off
    // 200*2*15=6000; the win term uses the 0 or 1 flag in clubValues[12] the same way.
    this.clubValues[0] = (this.clubValues[0] + this.clubValues[1] * this.clubValues[2] + this.clubValues[3] * this.clubValues[4] / 100 + this.clubValues[5] * this.clubValues[6] / 100 - this.clubValues[8] - this.clubValues[9] * this.clubValues[10] * 15 - this.clubValues[11] * this.clubValues[12] * 15 - this.repayment - this.clubValues[14] + this.clubValues[15] + this.clubValues[17] + this.wageTotal);
  }

  private void checkSeasonOver() {
    // With N clubs the season ends when the counter equals 2N+1, e.g. 9 for 4 clubs; only that
    // exact value counts.
    if (Integer.parseInt(this.clubInfo[5]) == 2 * (this.leagueTable.length - 1) + 1)
      this.seasonOver = 1;
  }

  /**
   * Called after the next screen holds the arrays, so this form no longer keeps them; a later
   * command finds mode null, and that NullPointerException is caught.
   */
  private void releaseReferences()
  {
    this.display = null;
    this.midlet = null;
    this.clubValues = null;
    this.clubInfo = null;
    this.squadInfo = null;
    this.squadStats = null;
    this.leagueTable = null;
    this.fixtures = null;
    this.clubStoreName = null;
    this.divisionStoreName = null;
    this.quickSaveStoreName = null;
    this.resultsMode = null;
    this.resultsText = null;
    this.formTitle = null;
    this.alertMode = null;
    this.list = null;
    this.standings = null;
    this.matchResults = null;
    this.random = null;
    this.form = null;
    this.message = null;
    this.standingsText = null;
    this.statusText = null;
    this.infoText = null;
    this.mode = null;
    this.progressGauge = null;
    this.seasonOverScreen = null;
    System.gc();
  }

  /**
   * Any command runs the week: the steps must stay in this order because each reads what the
   * previous one wrote to the shared arrays.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    try
    {
      if (this.mode.equals(this.alertMode)) {
        this.form.removeCommand(OK_COMMAND);
        this.progressGauge.setLabel("Calc Results...");
        calculateResults();
        this.form.append(this.resultsText);
        this.form.setTitle("Updating Stats...");
        updateTable();
        this.progressGauge.setValue(25);
        this.form.setTitle("Calc Finances...");
        calculateFinances();
        this.progressGauge.setValue(50);
        this.form.setTitle("Finishing Week...");
        finishWeek();
        this.form.setTitle("Sort Fixtures...");
        this.progressGauge.setValue(70);
        checkSeasonOver();
        // FixtureScheduler receives the week number that finishWeek has already raised, along with
        // the re-sorted table.
        if (this.seasonOver != 1) {
          this.fixtureScheduler = new FixtureScheduler(this.clubInfo[2], Integer.parseInt(this.clubInfo[5]), this.leagueTable);
          this.fixtures = this.fixtureScheduler.getFixtures();
          System.gc();
          this.progressGauge.setValue(90);
          this.dataSaver = new DataSaver(this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable);
          this.dataSaver.save(1);
          this.matchReportScreen = new MatchReportScreen(this.display, this.midlet, this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable, this.fixtures);
          // Runs only after the next screen is built, since that screen takes the same array
          // references this call nulls here.
          releaseReferences();
        }
        else {
          this.seasonOverScreen = new SeasonOverScreen(this.display, this.midlet, this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable);
          releaseReferences();
        }
      } else if (this.mode.equals(this.resultsMode)) {
        this.form.removeCommand(OK_COMMAND);
        this.progressGauge.setLabel("Calc Results...");
        calculateResults();
        this.form.append(this.resultsText);
        this.form.setTitle("Updating Stats...");
        updateTable();
        this.progressGauge.setValue(25);
        this.form.setTitle("Calc Finances...");
        calculateFinances();
        this.progressGauge.setValue(50);
        this.form.setTitle("Finishing Week...");
        finishWeek();
        this.form.setTitle("Sort Fixtures...");
        this.progressGauge.setValue(70);
        checkSeasonOver();
        if (this.seasonOver != 1) {
          this.fixtureScheduler = new FixtureScheduler(this.clubInfo[2], Integer.parseInt(this.clubInfo[5]), this.leagueTable);
          this.fixtures = this.fixtureScheduler.getFixtures();
          System.gc();
          this.progressGauge.setValue(90);
          this.dataSaver = new DataSaver(this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable);
          this.dataSaver.save(1);
          this.matchReportScreen = new MatchReportScreen(this.display, this.midlet, this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable, this.fixtures);
          releaseReferences();
        }
        else {
          this.seasonOverScreen = new SeasonOverScreen(this.display, this.midlet, this.clubValues, this.clubInfo, this.squadInfo, this.squadStats, this.leagueTable);
          releaseReferences();
        }
      }
    }
    catch (NullPointerException e)
    {
    }
  }
}
