/*
 * Runs the end-of-season step for the managed club. A form with a progress gauge waits for Ok,
 * then ages and rests the squad, finds the club's finishing position and picks three teams to go
 * up and three to go down in each division: the real table is used for the club's own division and
 * random rows for the others. It stores the final table, swaps teams between neighbouring division
 * records in the record store "divisiondata", credits any prize, rebuilds the new season's league
 * and fixtures, saves club and league, and shows the result in an alert. A second Ok hands the
 * shared arrays to MatchReportScreen and drops this object's references. The steps in
 * processSeason must keep their order, since each reads fields an earlier one sets.
 */
package DalmeRen.src;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Screen;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

//WHEN THE SEASON ENDS THIS CLASS IS CALLED
public class SeasonOverScreen implements CommandListener {

    private Display display;
    /**
     * store is opened by name and closed inside each method that reads or writes division records,
     * so no open store is carried from one step to the next.
     */
    private RecordStore clubStore, store;
    private String clubStoreName = "clubdata";
    private String divisionStoreName = "divisiondata";
    /**
     * stage holds seasonOverTitle until the result alert is shown and summaryTitle after that,
     * which is how commandAction tells the first Ok press from the second.
     */
    private String stage;
    private String resultCode;
    private String seasonOverTitle = "Season Over";
    private String summaryTitle = "Summary";
    private static String okLabel = "Ok";
    /**
     * One Command object is removed and re-added on the form, and commandAction matches it by its
     * label okLabel.
     */
    private static final Command nextCommand = new Command(okLabel, Command.OK, 1);
    private DalmeRenMidlet game;
    private FixtureScheduler fixtureSource;
    private MatchReportScreen nextScreen;
    private Form form;
    private Gauge progressGauge;
    private DataSaver saver;
    private Alert alert;
    private Random random = new Random();
    /**
     * money, teamInfo, squadInfo and teamStats are the caller's own arrays, so prize money,
     * division, week and player changes made here are seen by the caller and passed on to
     * MatchReportScreen.
     */
    private int[] money;
    private String[] teamInfo;
    private String[][] squadInfo;
    private int[][] teamStats;
    /**
     * One row per division, 0 for PR to 3 for D3; slots 0 to 2 hold the standings rows that go up
     * and slots 3 to 5 the rows that go down.
     */
    private int[][] moveIndexes;
    private String[][] standings, pairings, nextSeasonData;
    /**
     * teamRecords[row][division] holds the team names read from the four division records; 25 rows
     * leave room for 24 teams plus the trailing entry a record may end with.
     */
    private String[][] teamRecords;
    /**
     * outcome is 1 for staying, 2 for a top-three finish and 3 for a bottom-three finish;
     * rankPoints starts as bonus plus the zero-based finishing position and is counted down by
     * buildStandings.
     */
    private int pick, rankPoints = 0, outcome = 1, bonus = 0, position = 0, prize = 0, champion = 0, seasonDivision = 0;

    /**
     * league is the finished table, whose last row carries the '!'-separated finishing order in
     * column 0; the form is shown at once.
     */
    public SeasonOverScreen(Display dis, DalmeRenMidlet dalmeRen, int[] money, String[] teamInfo, String[][] squadInfo, int[][] teamStats, String[][] league) {

        display = dis;
        game = dalmeRen;
        this.money = money;
        this.teamInfo = teamInfo;
        this.squadInfo = squadInfo;
        this.teamStats = teamStats;
        standings = league;
        initForm();
        pairings = new String[4][6];
    }

    private void initForm() {

        //initialize components
        form = new Form(seasonOverTitle);

        // The gauge runs from 0 to 100, and processSeason sets it to fixed checkpoints as each
        // step ends.
        progressGauge = new Gauge("Click Ok", false, 100, 0);

        //build ui
        form.append("Season over, the stats will now be updated");
        form.append(progressGauge);
        form.addCommand(nextCommand);
        form.setCommandListener(this);

        // With stage set to seasonOverTitle, the first Ok press runs processSeason.
        stage = seasonOverTitle;

        display.setCurrent(form);
    }

    //alter promotion/disclass accordingly
    private void processSeason() {

        //MAKE NECCESARY CHANGES TO TEAM DETAILS 
        //e.g rank and season well be baed on league result
        //season average for each divison needs to be updated

        //locate divison
        /* 
         * PR = 0, D1 = 1, D2 = 2, D3 = 3
         */
        computeAverage();
        progressGauge.setValue(5);

        //locate team in the league of the team you are managing
        locateTeam();
        progressGauge.setValue(10);

        //swap teams in league
        //generate distinct random indexes for each division
        form.setTitle("Calc Results...");
        // Every division first gets six random distinct indexes. parseMoveIndexes then overwrites
        // only the managed division's row with the real top three and bottom three, so the other
        // divisions promote and relegate random teams.
        generateMoveIndexes();
        // Each branch is the division the season was played in, and the record id is that
        // division's index plus one. The two names passed on are where the club goes when it
        // finishes top three or bottom three; PR maps to PR and D3 to D3, so those clubs stay put.
        if (teamInfo[2].equals("PR")) {
            parseMoveIndexes(0);
            saveStandings(1);
            applyPromotion(0, "PR", "D1", 1000000);
        } else if (teamInfo[2].equals("D1")) {
            parseMoveIndexes(1);
            saveStandings(2);
            applyPromotion(1, "PR", "D2", 500000);
        } else if (teamInfo[2].equals("D2")) {
            parseMoveIndexes(2);
            saveStandings(3);
            applyPromotion(2, "D1", "D3", 250000);
        } else if (teamInfo[2].equals("D3")) {
            parseMoveIndexes(3);
            saveStandings(4);
            applyPromotion(3, "D2", "D3", 100000);
        }

        //swap teams between divisions
        form.setTitle("Swaping Teams...");
        // Reading comes after saveStandings, so the managed division's record holds the final
        // table in standings row order, the order that the resultCode indexes in moveIndexes refer
        // to.
        loadDivisionData();
        progressGauge.setValue(40);
        // Needs teamInfo[2] and outcome as set by applyPromotion, because they choose which record
        // is rebuilt with ranking points.
        saveDivisionData();
        progressGauge.setValue(45);

        // loadFixtures replaces standings, so the DataSaver built next receives the new season's
        // league rather than the finished table.
        loadFixtures();
        form.setTitle("Saving Club...");
        saver = new DataSaver(money, teamInfo, squadInfo, teamStats, standings);
        progressGauge.setValue(80);
        saver.saveClub(0);
        progressGauge.setValue(90);
        form.setTitle("Saving league...");
        saver.saveLeague();
        progressGauge.setValue(100);
        form.setTitle("Click OK");

        showResultAlert();

    }

    /**
     * Picks the alert text from outcome, seasonDivision and champion and shows it for five seconds
     * over the form. It then re-adds Ok with stage set to summaryTitle, so the next press moves on
     * to the next screen.
     */
    private void showResultAlert() {

        if (outcome == 1) {
            // The messages read teamInfo[2] after applyPromotion changed it, so they name the new
            // division, and seasonDivision tells the division the season was played in.
            alert = new Alert("SEASON OVER", "You finished\nPos " + position + "\nSo remain in this division, better luck next time.", null, null);
        } else if (outcome == 2) {
            // A top-three finish in PR keeps the club in PR, so only the prize and, for first
            // place, the title are reported.
            if (seasonDivision == 0) {
                if (champion == 0) {
                    alert = new Alert("SEASON OVER", "CONGRATULATIONS\nYou finished Pos " + position + "\nand receive £" + prize, null, null);
                } else {
                    alert = new Alert("SEASON OVER", "OUTSTANDING\nYou finished Pos " + position + "\nYou are crowned CHAMPIONS of the Football League and receive £" + prize + "\nTry the next difficulty level, this is way to easy for you :)", null, null);
                }
            } else {
                alert = new Alert("SEASON OVER", "CONGRATULATIONS\nYou finished Pos " + position + "\nSo are promoted to " + teamInfo[2] + " and receive £" + prize, null, null);
            }
        } else if (outcome == 3) {
            // A bottom-three finish in D3 cannot go lower, so no new division is named.
            if (seasonDivision == 3) {
                alert = new Alert("SEASON OVER", "DISASTEROUS\nYou finished Pos " + position + "\nYou are doing TERRIBLE!! I think you need to try the EASY level", null, null);
            } else {
                alert = new Alert("SEASON OVER", "DISSAPOINTING\nYou finished Pos " + position + "\nSo are relegated to " + teamInfo[2], null, null);
            }
        }

        alert.setTimeout(5000);
        display.setCurrent(alert, form);
        form.append("\nClick OK to start a new season");
        stage = summaryTitle;
        form.addCommand(nextCommand);

    }

    //load all divisions
    private void loadDivisionData() {
        // Reads records 1 to 4; each is a run of name*field*field* triples, and only the first
        // field of each triple is kept, at teamRecords[n][record - 1].
        teamRecords = new String[25][4];
        StringBuffer result = new StringBuffer();
        int startIndex = 0, x = 0;
        // Any record store error ends the read early and is ignored, which leaves the rows not yet
        // filled as null.
        try {
            store = RecordStore.openRecordStore(divisionStoreName, false);

            for (int i = 1; i < 5; i++) {
                int len = store.getRecordSize(i);
                byte[] bytes = new byte[len];
                store.getRecord(i, bytes, 0);
                for (int j = 0; j < len; j++) {
                    // Each byte becomes one char by its unsigned value, 0 to 255.
                    result.append((char) (bytes[j] & 0xFF));
                }
                String temp = result.toString();
                int tempLen = temp.length();
                for (startIndex = 0; startIndex < tempLen; startIndex++) {
                    int tempIndex = startIndex;
                    // startIndex moves to the '*' that ends the name, so the substring takes the
                    // name alone.
                    startIndex = temp.indexOf('*', tempIndex);
                    teamRecords[x][i - 1] = temp.substring(tempIndex, startIndex);
                    // Jumping four past the name's '*' skips a two-character middle field such as
                    // PR or D1 and finds the '*' closing the third field; the loop increment then
                    // steps onto the next name. Example: in "Alpha*PR*3*" the name ends at 5 and
                    // the search from 9 finds the '*' at 10. When the '*' just found is the last
                    // character, the jump is skipped and the increment ends the loop.
                    if (startIndex < tempLen - 1) {
                        startIndex = temp.indexOf('*', startIndex + 4);
                    }
                    x++;
                }
                // Resetting the counters and the buffer makes each division fill its column from
                // row 0.
                startIndex = x = 0;
                result.delete(0, result.length());
                System.gc();
            }

            store.closeRecordStore();

            System.gc();
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    //compute average team rating
    private void computeAverage() {
        //--- Compute League Average ------------------------------------ 
        bonus = 0;
        // Sums column 11 over the first 16 player rows.
        for (int x = 0; x < 16; x++) {
            bonus += teamStats[x][11];
            teamStats[x][0]++; //increase age
            teamStats[x][8] = 100; //reset fatigue
        }
        // Example: 16 players at 60 sum to 960; 960 / 15 = 64, and 64 * 4 - 20 = 236.
        bonus /= 15;
        bonus = (bonus * 4) - 20;
        System.gc();
    }

    //locate team in the league of the team you are managing
    private void locateTeam() {
        int teamIndex, start;
        int standLen = standings.length - 1;
        start = 0;
        int x;
        // The last row of standings holds no team; its column 0 lists standings row indexes in
        // finishing order, each followed by '!', so "3!0!7!...!" means row 3 finished first.
        resultCode = standings[standLen][0];
        for (x = 0; x < standLen; x++) {
            teamIndex = Integer.parseInt(resultCode.substring(start, resultCode.indexOf('!', start)));
            start = resultCode.indexOf('!', start);
            start++;

            // Example: if the managed club is the row read at x = 4, position becomes 5 and
            // rankPoints becomes bonus + 4.
            if (standings[teamIndex][0].equals(teamInfo[0])) {
                rankPoints = bonus + x;
                position = x + 1;
            }
            System.gc();
        }

    }

    //reset to week 1 and build the new league and fixtures
    private void loadFixtures() {
        teamInfo[5] = "1";// make week 1 again
        fixtureSource = new FixtureScheduler(teamInfo);
        progressGauge.setValue(50);

        // From here on standings is the new league, not the finished table.
        standings = fixtureSource.buildLeague(1);
        progressGauge.setValue(60);
        nextSeasonData = fixtureSource.scheduleFixtures();
        progressGauge.setValue(70);

    }

    //promote or relagate teams
    private void applyPromotion(int x, String pro, String dem, int pri) {
        // prize and seasonDivision are recorded for the alert whatever the result, but money[0] is
        // credited only for a top-three finish.
        prize = pri;
        seasonDivision = x;

        for (int y = 0; y < 3; y++) {
            if (standings[moveIndexes[x][y]][0].equals(teamInfo[0])) {
                // Only the first of the top three in PR counts as champion, and the check reads
                // teamInfo[2] before the next line overwrites it.
                if ((y == 0) && teamInfo[2].equals("PR")) {
                    champion = 1;
                }
                teamInfo[2] = pro;
                money[0] += pri;  //prize money for user
                outcome = 2;  //winner
            }
        }
        // If the club is in neither group, outcome stays 1.
        for (int y = 3; y < 6; y++) {
            if (standings[moveIndexes[x][y]][0].equals(teamInfo[0])) {
                teamInfo[2] = dem;
                outcome = 3;//looser
            }
        }
        progressGauge.setValue(25);

    }

    //swap teams between divisions and save the division data
    private void saveDivisionData() {

        String lowerRecord;

        String upperRecord;

        //control no. of divisional swaps using no of move sets
        for (int d = 0; d < 3; d++) {
            //control no. pairs involved in a divisional swap
            for (int m = 0; m < 3; m++) {
                //swap a bottom team of this division with a top team of the division below
                lowerRecord = teamRecords[moveIndexes[d][m + 3]][d];
                upperRecord = teamRecords[moveIndexes[d + 1][m]][d + 1];
                teamRecords[moveIndexes[d][m + 3]][d] = upperRecord;
                teamRecords[moveIndexes[d + 1][m]][d + 1] = lowerRecord;
                System.gc();
            }
        }
        try {
            store = RecordStore.openRecordStore(divisionStoreName, false);
            // Rewrites all four records as name*code*row* triples, PR with 20 rows and the others
            // with 24, using the record id division index plus one.
            for (int x = 0; x < 4; x++) {
                if (x == 0) { //PR
                    StringBuffer result = new StringBuffer();
                    for (int y = 0; y < 20; y++) {
                        result.append(teamRecords[y][x]).
                                append("*").
                                append("PR").
                                append("*").
                                append(y).
                                append("*");
                    }

                    String temp2 = result.toString();
                    byte[] bytes = temp2.getBytes();
                    store.setRecord(x + 1, bytes, 0, bytes.length);
                } else if (x == 1) { //D1
                    StringBuffer result = new StringBuffer();
                    for (int y = 0; y < 24; y++) {
                        result.append(teamRecords[y][x]).
                                append("*").
                                append("D1").
                                append("*").
                                append(y).
                                append("*");
                        System.gc();
                    }

                    String temp2 = result.toString();
                    byte[] bytes = temp2.getBytes();
                    store.setRecord(x + 1, bytes, 0, bytes.length);
                } else if (x == 2) { //D2
                    StringBuffer result = new StringBuffer();
                    for (int y = 0; y < 24; y++) {
                        result.append(teamRecords[y][x]).
                                append("*").
                                append("D2").
                                append("*").
                                append(y).
                                append("*");
                        System.gc();
                    }

                    String temp2 = result.toString();
                    byte[] bytes = temp2.getBytes();
                    store.setRecord(x + 1, bytes, 0, bytes.length);

                } else if (x == 3) { //D3
                    StringBuffer result = new StringBuffer();
                    for (int y = 0; y < 24; y++) {
                        result.append(teamRecords[y][x]).
                                append("*").
                                append("D3").
                                append("*").
                                append(y).
                                append("*");
                        System.gc();
                    }
                    String temp2 = result.toString();
                    byte[] bytes = temp2.getBytes();
                    store.setRecord(x + 1, bytes, 0, bytes.length);
                }
            }

            // The club's new division record is then written a second time, with ranking points
            // from buildStandings in the third field of each triple.
            if (teamInfo[2].equals("PR")) {
                StringBuffer result = new StringBuffer();
                buildStandings(0, 21, "PR");
                for (int x = 0; x < 20; x++) {
                    result.append(standings[x][0]).
                            append("*").
                            append(standings[x][1]).
                            append("*").
                            append(standings[x][2]).
                            append("*");
                    System.gc();
                }

                String temp = result.toString();
                byte[] bytes = temp.getBytes();
                store.setRecord(1, bytes, 0, bytes.length);
            } else if (teamInfo[2].equals("D1")) {
                StringBuffer result = new StringBuffer();
                buildStandings(1, 25, "D1");
                for (int x = 0; x < 24; x++) {
                    result.append(standings[x][0]).
                            append("*").
                            append(standings[x][1]).
                            append("*").
                            append(standings[x][2]).
                            append("*");
                    System.gc();
                }

                String temp = result.toString();
                byte[] bytes = temp.getBytes();
                store.setRecord(2, bytes, 0, bytes.length);
            } else if (teamInfo[2].equals("D2")) {
                StringBuffer result = new StringBuffer();
                buildStandings(2, 25, "D2");
                for (int x = 0; x < 24; x++) {
                    result.append(standings[x][0]).
                            append("*").
                            append(standings[x][1]).
                            append("*").
                            append(standings[x][2]).
                            append("*");
                    System.gc();
                }

                String temp = result.toString();
                byte[] bytes = temp.getBytes();
                store.setRecord(3, bytes, 0, bytes.length);
            } else if (teamInfo[2].equals("D3")) {
                StringBuffer result = new StringBuffer();
                buildStandings(3, 25, "D3");
                for (int x = 0; x < 24; x++) {
                    result.append(standings[x][0]).
                            append("*").
                            append(standings[x][1]).
                            append("*").
                            append(standings[x][2]).
                            append("*");
                    System.gc();
                }

                String temp = result.toString();
                byte[] bytes = temp.getBytes();
                store.setRecord(4, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
            System.gc();
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    /**
     * Replaces standings with a fresh dim by 9 array and fills dim - 1 rows with names from
     * teamRecords, leaving the last row empty. Column 2 gets ranking points counted down from
     * rankPoints.
     */
    private void buildStandings(int division, int dim, String divisonName) {
        int index = 0;
        standings = new String[dim][9];
        for (int x = 0; x < dim - 1; x++) {
            standings[x][0] = teamRecords[x][division];
            standings[x][1] = divisonName;
            System.gc();
        }

        //arrange correct positions with the slots
        if (outcome == 1) {
            int start = 0;
            for (int x = 0; x < dim - 1; x++) {
                index = Integer.parseInt(resultCode.substring(start, resultCode.indexOf('!', start)));
                start = resultCode.indexOf('!', start);
                start++;

                standings[index][2] = Integer.toString(rankPoints);
                rankPoints--;
                System.gc();
            }
        } else if (outcome == 2) {
            // A promoted club starts 17 above its rankPoints and a relegated one 5 above, and
            // points then fall in plain row order.
            rankPoints += 17;
            for (int x = 0; x < dim - 1; x++) {
                standings[x][2] = Integer.toString(rankPoints);
                rankPoints--;
                System.gc();
            }
        } else if (outcome == 3) {
            rankPoints += 5;
            for (int x = 0; x < dim - 1; x++) {
                standings[x][2] = Integer.toString(rankPoints);
                rankPoints--;
                System.gc();
            }
        }
    }

    //save standings in their respective divisions
    private void saveStandings(int recordId) {
        form.setTitle("Reset Data...");
        StringBuffer result = new StringBuffer();
        byte[] bytes;
        String temp;
        // standLen is the last row, which holds the finishing order rather than a team.
        int x, standLen = standings.length - 1;

        try {
            store = RecordStore.openRecordStore(divisionStoreName, false);

            //reset division standings

            for (x = 0; x < standLen; x++) {
                result.append(standings[x][0]).
                        append("*").
                        append(standings[x][1]).
                        append("*").
                        append(standings[x][2]).
                        append("*");
                System.gc();
            }

            // The finishing order is appended as one final field after the triples, so the record
            // ends with it.
            result.append(standings[standLen][0]).
                    append("*");
            temp = result.toString();
            bytes = temp.getBytes();
            store.setRecord(recordId, bytes, 0, bytes.length);

            store.closeRecordStore();
            result = null;
            bytes = null;
            temp = null;
            System.gc();
            progressGauge.setValue(20);
        } catch (RecordStoreNotOpenException e) {
        } catch (InvalidRecordIDException e) {
        } catch (RecordStoreFullException e) {
        } catch (RecordStoreException e) {
        }

    }

    //identify promoted and relagated teams from league result
    private void parseMoveIndexes(int division) {
        form.setTitle("Proc Results...");
        int start = 0;
        // The first three entries of the finishing order are the top three rows.
        int index = resultCode.indexOf('!');
        moveIndexes[division][0] = Integer.parseInt(resultCode.substring(start, index));

        start = index;
        start++;
        index = resultCode.indexOf('!', start);

        moveIndexes[division][1] = Integer.parseInt(resultCode.substring(start, index));

        start = index;
        start++;
        index = resultCode.indexOf('!', start);
        moveIndexes[division][2] = Integer.parseInt(resultCode.substring(start, index));

        //last three entries, read from the end
        index = resultCode.length() - 1;
        start = resultCode.lastIndexOf('!', index - 1) + 1;
        moveIndexes[division][5] = Integer.parseInt(resultCode.substring(start, index));

        index = start - 1;
        // Searching back from two before index skips that '!' and at least one digit of the entry
        // ahead of it.
        start = resultCode.lastIndexOf('!', index - 2) + 1;

        moveIndexes[division][4] = Integer.parseInt(resultCode.substring(start, index));

        index = start - 1;
        start = resultCode.lastIndexOf('!', index - 2) + 1;

        moveIndexes[division][3] = Integer.parseInt(resultCode.substring(start, index));
        progressGauge.setValue(15);
        System.gc();
    }

    private void generateMoveIndexes() {

        // Every division first gets a full row here; PR picks below 20 and the others below 24.
        moveIndexes = new int[4][6];
        for (int x = 0; x < 4; x++) {
            // -1 marks a slot not yet picked, so index 0 can be picked too.
            for (int y = 0; y < 6; y++) {
                moveIndexes[x][y] = -1;
            }
            for (int y = 0; y < 6; y++) {
                if (x == 0) {
                    pickRandomIndex(20, x);
                    moveIndexes[x][y] = pick;
                } else {
                    pickRandomIndex(24, x);
                    moveIndexes[x][y] = pick;
                }
            }
            System.gc();
        }

    }

    private void pickRandomIndex(int limit, int division) {
        boolean unique = false;
        while (unique == false) {
            // Takes the two characters after the first one in the decimal text of nextInt(),
            // giving 0 to 99, and divides by 4 for 0 to 24. For a negative value the first
            // character is '-', so the first two digits are used. Example: 1837465 gives "83", and
            // 83 / 4 = 20, which is rejected for PR's limit of 20 and accepted for D1 if unused.
            pick = (Integer.parseInt((Integer.toString(random.nextInt())).substring(1, 3))) / 4;

            // A value at or above limit, or already in this division's row, is drawn again; slots
            // not yet filled hold -1 and never match. The result is left in the field pick.
            if (pick < limit) {
                if (pick != moveIndexes[division][0] &&
                        pick != moveIndexes[division][1] &&
                        pick != moveIndexes[division][2] &&
                        pick != moveIndexes[division][3] &&
                        pick != moveIndexes[division][4] &&
                        pick != moveIndexes[division][5]) {
                    unique = true;
                }
            }
        }
    }

    /**
     * Drops this screen's references once MatchReportScreen has its own. After this, an Ok press
     * hits the null progressGauge in commandAction and the NullPointerException is swallowed, so
     * nothing more happens.
     */
    private void releaseResources() {

        display = null;
        game = null;
        money = null;
        teamInfo = null;
        squadInfo = null;
        teamStats = null;
        standings = null;
        nextSeasonData = null;

        clubStoreName = null;
        divisionStoreName = null;
        stage = null;
        resultCode = null;

        seasonOverTitle = null;


        form = null;
        progressGauge = null;
        saver = null;
        random = null;
        moveIndexes = null;
        pairings = null;
        teamRecords = null;
        System.gc();
    }

    /**
     * The first press, with stage seasonOverTitle, runs the whole season update inside this call.
     * The second, with stage summaryTitle, opens MatchReportScreen with the new standings and
     * fixtures and then releases this screen.
     */
    public void commandAction(Command c, Displayable d) {
        try {
            progressGauge.setLabel("Processing...");
            if (c.getLabel().equals(okLabel)) {
                if (stage.equals(seasonOverTitle)) {
                    // Ok stays off the form until showResultAlert adds it back.
                    form.removeCommand(nextCommand);
                    processSeason();
                } else if (stage.equals(summaryTitle)) {
                    form.removeCommand(nextCommand);
                    form.setTitle("Initialising...");
                    // Must be built before releaseResources, which sets to null the fields passed
                    // here.
                    nextScreen = new MatchReportScreen(display, game, money, teamInfo, squadInfo, teamStats, standings, nextSeasonData);
                    releaseResources();
                }
            }
        } catch (NullPointerException e) {
        }
    }
}
