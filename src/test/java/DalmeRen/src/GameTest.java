/*
 * Drives the MIDlet end to end inside a headless MicroEmulator and checks what it writes to the
 * record stores. Before each test, every store is deleted and startApp runs, so each test starts
 * from the bundled new-game data at Week 1. screen waits for a newly shown form with a given
 * title, and press calls that form's listener with the named command, so the tests alternate
 * between pressing and waiting. The midlet and the last screen seen are static and carry over
 * between tests. record, clubValues and league read saved records back in the layout that
 * DataSaver writes.
 */
package DalmeRen.src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with no window, record stores in memory, and presses its commands.
public class GameTest {

    /**
     * The club the bundled data gives the player; tests look for it in fixtures, in shown text and
     * in division records.
     */
    private static final String CLUB = "Harbridge Town";
    private static DalmeRenMidlet midlet;
    /**
     * The last form that screen returned, so a title that repeats, such as Results each week, only
     * matches once a new Displayable is current.
     */
    private static Displayable last;

    @BeforeClass
    public static void startEmulator() {
        // The MIDlet is loaded by the system class loader, so the cast below and the tests' direct
        // use of package classes work with the classes the emulator runs.
        Headless.main(new String[] {"--appclassloader", "system", "DalmeRen.src.DalmeRenMidlet"});
        midlet = (DalmeRenMidlet) MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void newGame() throws Exception {
        // listRecordStores gives null when there are no stores. Deleting every store sends
        // startApp past both saves to newGame, which rewrites divisiondata.
        String[] stores = RecordStore.listRecordStores();
        for (int x = 0; stores != null && x < stores.length; x++) {
            RecordStore.deleteRecordStore(stores[x]);
        }
        midlet.startApp();
    }

    // Waits for the next screen, which the emulator shows a moment after it is set.
    private static Form screen(String title) throws Exception {
        // 200 tries, 25 ms apart, give a screen about five seconds to appear.
        for (int wait = 0; wait < 200; wait++) {
            Displayable shown = Display.getDisplay(midlet).getCurrent();
            if (shown != last && shown instanceof Form && shown.getTitle().equals(title)) {
                last = shown;
                return (Form) shown;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen " + title + ", showing " + Display.getDisplay(midlet).getCurrent().getTitle());
    }

    // Displayable keeps its commands and listener package-private.
    private static void press(Displayable screen, String label) throws Exception {
        // Only the first command with the label is invoked; if none matches, the test fails.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector list = (Vector) commands.invoke(screen);
        for (int x = 0; x < list.size(); x++) {
            Command command = (Command) list.elementAt(x);
            if (command.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen.getTitle());
    }

    /**
     * Form.append with a String adds a StringItem, so this joins the lines the screens append,
     * such as "A v B\n" followed by "Bank £...\n".
     */
    private static String text(Form form) {
        StringBuffer text = new StringBuffer();
        for (int x = 0; x < form.size(); x++) {
            if (form.get(x) instanceof StringItem) {
                text.append(((StringItem) form.get(x)).getText());
            }
        }
        return text.toString();
    }

    /**
     * Opening with false fails when the store does not exist, so reading a deleted store throws
     * instead of creating it.
     */
    private static String[] record(String store, int id) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        String text = new String(records.getRecord(id));
        records.closeRecordStore();
        return DalmeRenMidlet.fields(text, '*');
    }

    private static int[] clubValues(String store) throws Exception {
        String[] fields = record(store, 1);
        int[] values = new int[fields.length];
        for (int x = 0; x < fields.length; x++) {
            values[x] = Integer.parseInt(fields[x]);
        }
        return values;
    }

    /**
     * Nine fields make one table row, and the final row is the order row.
     */
    private static String[][] league(String store) throws Exception {
        String[] fields = record(store, 5);
        String[][] rows = new String[fields.length / 9][];
        for (int x = 0; x < rows.length; x++) {
            rows[x] = Arrays.copyOfRange(fields, x * 9, x * 9 + 9);
        }
        return rows;
    }

    // finishWeek's sum, with the week's wages as given and no loan or debt.
    private static int bankAfter(int before, int[] v, int wages) {
        // Each product is formed before the division by 100, so integer division truncates only
        // once. Because the result is compared with the saved bank, any change to the weekly sum
        // must be matched here.
        return before + v[1] * v[2] + v[3] * v[4] / 100 + v[5] * v[6] / 100 - v[9] * v[10] * 15 - v[11] * v[12] * 15 - v[14] + v[15] + v[17] - wages;
    }

    private static int wages() throws Exception {
        // Record 4 is squadStats flattened at 19 values per row. This sums column 9 of rows 1 to
        // 15 and skips row 0.
        String[] stats = record("quicksavedata", 4);
        int wages = 0;
        for (int player = 1; player < 16; player++) {
            wages += Integer.parseInt(stats[player * 19 + 9]);
        }
        return wages;
    }

    @Test
    public void newGameWritesTheDivisionsAndOpensWeekOne() throws Exception {
        // A fresh game opens with the club away to Merriton United and £250000 in the bank.
        Form week = screen("Week 1");
        assertTrue(text(week), text(week).startsWith("Merriton United v " + CLUB + "\nBank £250000"));
        // PR holds 20 teams and D1 to D3 hold 24 each, with three fields per team. Field 1, the
        // first team's division code, confirms the records are stored in PR, D1, D2, D3 order.
        int[] teams = {20, 24, 24, 24};
        for (int division = 0; division < 4; division++) {
            String[] fields = record("divisiondata", division + 1);
            assertEquals(teams[division] * 3, fields.length);
            assertEquals("PRD1D2D3".substring(division * 2, division * 2 + 2), fields[1]);
        }
    }

    @Test
    public void playedWeeksRecordEveryResultGateWagesAndTheOrder() throws Exception {
        int bank = 250000;
        Form match = screen("Week 1");
        for (int week = 1; week < 4; week++) {
            // Play, then Ok on the results, leads to the next week; each screen is awaited in
            // turn.
            press(match, "Play");
            Form results = screen("Results");
            press(results, "Ok");
            match = screen("Week " + (week + 1));
            // A 24-team division plays twelve fixtures a week, and the results text is expected to
            // have that many lines.
            assertEquals(12, text(results).split("\n").length);
            // The next check's bounds of 6000 to 12000 are half and all of a slot 16 of 12000.
            int[] values = clubValues("quicksavedata");
            // Away in weeks 1 and 2, at home in week 3.
            assertTrue(week < 3 ? values[2] == 0 : values[2] >= 6000 && values[2] <= 12000);
            // The expected bank builds on last week's saved value, starting from 250000.
            assertEquals(bankAfter(bank, values, wages()), values[0]);
            bank = values[0];
        }
        String[][] league = league("quicksavedata");
        // Row 24, after the 24 team rows, holds the finishing order in column 0 as table rows
        // joined by '!'.
        String[] order = league[24][0].split("!");
        assertEquals(24, order.length);
        for (int place = 0; place < 24; place++) {
            // After three weeks, every team has played 3. Each place must have more points than
            // the next, or equal points and a goal difference no smaller.
            assertEquals("3", league[Integer.parseInt(order[place])][3]);
            if (place > 0) {
                String[] above = league[Integer.parseInt(order[place - 1])];
                String[] below = league[Integer.parseInt(order[place])];
                int points = Integer.parseInt(above[8]) - Integer.parseInt(below[8]);
                assertTrue(points > 0 || points == 0 && Integer.parseInt(above[7]) >= Integer.parseInt(below[7]));
            }
        }
    }

    @Test
    public void simulatedWeekRecordsTheClubsDrawWithoutGateOrWages() throws Exception {
        press(screen("Week 1"), "Sim");
        Form results = screen("Results");
        press(results, "Ok");
        screen("Week 2");
        // Names appear cut to seven letters, and a simulated week gives the club a 0-0 draw.
        assertTrue(text(results).contains("Merrito 0-0 Harbrid"));
        String[][] league = league("quicksavedata");
        // All 24 rows show one game played.
        for (int x = 0; x < 24; x++) {
            assertEquals(league[x][0], "1", league[x][3]);
        }
        // Merriton United (row 11) and the club (row 12) drew.
        assertEquals("1", league[11][5]);
        assertEquals("1", league[12][5]);
        int[] values = clubValues("quicksavedata");
        // A simulated week earns no gate, and passing zero wages to bankAfter asserts that no
        // wages are paid either.
        assertEquals(0, values[2]);
        assertEquals(bankAfter(250000, values, 0), values[0]);
    }

    @Test
    public void seasonEndMovesThreeTeamsBetweenDivisionsAndOpensTheNewSeason() throws Exception {
        // The division records before the season, used later to tell which teams moved.
        List[] before = new List[4];
        for (int division = 0; division < 4; division++) {
            before[division] = Arrays.asList(record("divisiondata", division + 1));
        }
        press(screen("Week 1"), "Sim");
        // Runs 48 weeks: 46 cover both halves of a 24-team round robin, and weeks 47 and 48 replay
        // rounds 0 and 1 of the first half, since (47 - 1) / 23 = 2 is even.
        for (int week = 2; week <= 48; week++) {
            press(screen("Results"), "Ok");
            press(screen("Week " + week), "Sim");
        }
        press(screen("Results"), "Ok");
        Form over = screen("Season Over");
        // Ok is pressed twice on the same form before the new season's Week 1 appears.
        press(over, "Ok");
        press(over, "Ok");
        String shown = text(screen("Week 1"));
        // A restart must rebuild the same Week 1 screen from clubdata alone.
        midlet.startApp();
        assertEquals(shown, text(screen("Week 1")));
        for (int division = 0; division < 3; division++) {
            List upper = Arrays.asList(record("divisiondata", division + 1));
            List lower = Arrays.asList(record("divisiondata", division + 2));
            int up = 0, down = 0;
            // Team names sit at every third field. For each adjacent pair of divisions, down
            // counts upper-division names now found in the lower record, and up counts the
            // reverse.
            for (int x = 0; x < lower.size(); x += 3) {
                down += before[division].contains(lower.get(x)) ? 1 : 0;
            }
            for (int x = 0; x < upper.size(); x += 3) {
                up += before[division + 1].contains(upper.get(x)) ? 1 : 0;
            }
            assertEquals(3, up);
            assertEquals(3, down);
            assertEquals(before[division + 1].size(), lower.size());
        }
        String[] clubInfo = record("clubdata", 2);
        assertEquals("1", clubInfo[5]);
        // "PRD1D2D3".indexOf gives 0, 2, 4 or 6, so D2 maps to record 4 / 2 + 1 = 3.
        assertTrue(Arrays.asList(record("divisiondata", "PRD1D2D3".indexOf(clubInfo[2]) / 2 + 1)).contains(CLUB));
        // A season's save deletes quicksavedata, so the next start reads clubdata.
        assertTrue(!Arrays.asList(RecordStore.listRecordStores()).contains("quicksavedata"));
    }

    @Test
    public void restartCarriesOnFromTheSavedWeek() throws Exception {
        press(screen("Week 1"), "Play");
        press(screen("Results"), "Ok");
        String shown = text(screen("Week 2"));
        // Record 3, squadInfo, as saved after week 1; a simulated week must leave it unchanged.
        String[] squad = record("quicksavedata", 3);
        // startApp reads quicksavedata first, so the game resumes at Week 2.
        midlet.startApp();
        Form match = screen("Week 2");
        assertEquals(shown, text(match));
        press(match, "Sim");
        press(screen("Results"), "Ok");
        screen("Week 3");
        assertArrayEquals(squad, record("quicksavedata", 3));
        String[][] league = league("quicksavedata");
        for (int x = 0; x < 24; x++) {
            // Two games played for every team shows that week 1's results survived the restart.
            assertEquals("2", league[x][3]);
        }
    }

    @Test
    public void fixturesGiveEveryTeamOneMatchAWeekAndEveryPairBothWays() throws Exception {
        // Only slot 2, the division, and slot 5, the week, are read. buildLeague reads D3 from the
        // divisiondata that newGame wrote.
        String[] teamInfo = {CLUB, "", "D3", "", "", "1"};
        String[][] league = new FixtureScheduler(teamInfo).buildLeague(1);
        int[][] meetings = new int[24][24];
        for (int week = 1; week <= 48; week++) {
            teamInfo[5] = Integer.toString(week);
            // Passing the week in directly and reading it from teamInfo[5] must give the same
            // fixtures.
            String[][] fixtures = new FixtureScheduler("D3", week, league).getFixtures();
            FixtureScheduler scheduler = new FixtureScheduler(teamInfo);
            scheduler.buildLeague(1);
            assertArrayEquals(fixtures, scheduler.scheduleFixtures());
            boolean[] playing = new boolean[24];
            for (int x = 0; x < 12; x++) {
                int home = Integer.parseInt(fixtures[x][3]), away = Integer.parseInt(fixtures[x][7]);
                assertEquals(league[home][0], fixtures[x][0]);
                assertTrue(!playing[home] && !playing[away]);
                playing[home] = playing[away] = true;
                // Weeks 1 to 46 are two cycles of 23 rounds. Week 24 is round 0 again with second
                // true, so every pair swaps home and away; for example, week 1's row 11 v 12
                // becomes 12 v 11.
                if (week <= 46) {
                    meetings[home][away]++;
                }
            }
        }
        for (int home = 0; home < 24; home++) {
            for (int away = 0; away < 24; away++) {
                // Each ordered pair meets exactly once, and no team meets itself.
                assertEquals(home == away ? 0 : 1, meetings[home][away]);
            }
        }
    }

    // The club finishes at place (0 first) in division; returns its saved bank and division and the alert's last line.
    private static String[] endSeason(String division, int clubRow, int place) throws Exception {
        // Only slots 0, 2 and 5 are set, and the club's name is taken from the chosen row.
        String[] teamInfo = {null, "", division, "", "", "1"};
        String[][] league = new FixtureScheduler(teamInfo).buildLeague(1);
        teamInfo[0] = league[clubRow][0];
        List<Integer> rows = new ArrayList<Integer>();
        for (int x = 0; x < league.length - 1; x++) {
            if (x != clubRow) {
                rows.add(x);
            }
        }
        // Inserting at place puts the club at that position, with 0 at the top, among the other
        // rows kept in table order.
        rows.add(place, clubRow);
        StringBuffer order = new StringBuffer();
        for (int x : rows) {
            order.append(x).append("!");
        }
        // The order row: place 0 with clubRow 12 gives "12!0!1!...".
        league[league.length - 1][0] = order.toString();
        int[][] stats = new int[16][19];
        for (int player = 1; player < 16; player++) {
            stats[player][11] = 6;
        }
        // The club values start at zero, so the saved bank equals whatever prize is awarded.
        new SeasonOverScreen(Display.getDisplay(midlet), midlet, new int[18], teamInfo, new String[16][2], stats, league);
        Form over = screen("Season Over");
        press(over, "Ok");
        // Pressing Ok leaves an Alert current whose text ends with the verdict line.
        String shown = ((Alert) Display.getDisplay(midlet).getCurrent()).getString();
        return new String[] {record("clubdata", 1)[0], record("clubdata", 2)[2], shown.substring(shown.lastIndexOf('\n') + 1)};
    }

    @Test
    public void finishingPlaceDecidesPromotionRelegationAndPrize() throws Exception {
        // The expected outcomes: first in D3 goes up with £100000, second in D1 still goes up with
        // £500000, last of 24 in D2 goes down, 22nd in D3 has nowhere to drop, mid-table in D1
        // stays put, and first in PR takes £1000000.
        assertArrayEquals(new String[] {"100000", "D2", "So are promoted to D2 and receive £100000"}, endSeason("D3", 12, 0));
        assertArrayEquals(new String[] {"500000", "PR", "So are promoted to PR and receive £500000"}, endSeason("D1", 2, 1));
        assertArrayEquals(new String[] {"0", "D3", "So are relegated to D3"}, endSeason("D2", 5, 23));
        assertArrayEquals(new String[] {"0", "D3", "You are doing TERRIBLE!! I think you need to try the EASY level"}, endSeason("D3", 5, 21));
        assertArrayEquals(new String[] {"0", "D1", "So remain in this division, better luck next time."}, endSeason("D1", 7, 10));
        assertArrayEquals(new String[] {"1000000", "PR", "Try the next difficulty level, this is way to easy for you :)"}, endSeason("PR", 3, 0));
        // Outside the club's division any team can be drawn to move, the first row too.
        SeasonOverScreen over = new SeasonOverScreen(Display.getDisplay(midlet), midlet, null, null, null, null, null);
        Method draw = SeasonOverScreen.class.getDeclaredMethod("generateMoveIndexes");
        Field drawn = SeasonOverScreen.class.getDeclaredField("moveIndexes");
        draw.setAccessible(true);
        drawn.setAccessible(true);
        boolean first = false;
        // Tries up to 100 draws. The pattern \b0\b finds a slot of exactly 0 in text like "[0, 5,
        // 17]" but not in "[10, 20]".
        for (int season = 0; season < 100 && !first; season++) {
            draw.invoke(over);
            for (int[] slots : (int[][]) drawn.get(over)) {
                first |= Arrays.toString(slots).matches(".*\\b0\\b.*");
            }
        }
        assertTrue(first);
    }
}
