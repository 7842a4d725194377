package DalmeRen.src;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//STARTS THE GAME: THE SAVED ONE, OR A NEW ONE FROM THE BUNDLED DATA
public class DalmeRenMidlet extends MIDlet {

    private String clubStoreName = "clubdata";
    private String divisionStoreName = "divisiondata";
    private String quickSaveStoreName = "quicksavedata";
    private String newGameData = "/newgame.txt";
    private Display display;
    private MatchReportScreen matchReportScreen;
    private FixtureScheduler fixtureScheduler;
    private int[] clubValues;
    private String[] clubInfo;
    private String[][] squadInfo;
    private int[][] squadStats;
    private String[][] leagueTable;
    private String[][] fixtures;

    public void startApp() {
        display = Display.getDisplay(this);
        // The week's quick save is newer than the season's save, which drops it.
        String[] records = load(quickSaveStoreName);
        if (records == null) {
            records = load(clubStoreName);
        }
        if (records == null) {
            records = newGame();
        }
        // The club's records are read as DataSaver writes them.
        clubValues = numbers(fields(records[0], '*'));
        clubInfo = fields(records[1], '*');
        squadInfo = rows(fields(records[2], '*'), 2);
        String[][] stats = rows(fields(records[3], '*'), 19);
        squadStats = new int[stats.length][];
        for (int x = 0; x < stats.length; x++) {
            squadStats[x] = numbers(stats[x]);
        }
        if (records.length == 5) {
            leagueTable = rows(fields(records[4], '*'), 9);
            fixtureScheduler = new FixtureScheduler(clubInfo[2], Integer.parseInt(clubInfo[5]), leagueTable);
            fixtures = fixtureScheduler.getFixtures();
        } else {
            fixtureScheduler = new FixtureScheduler(clubInfo);
            leagueTable = fixtureScheduler.buildLeague(1);
            fixtures = fixtureScheduler.scheduleFixtures();
        }
        matchReportScreen = new MatchReportScreen(display, this, clubValues, clubInfo, squadInfo, squadStats, leagueTable, fixtures);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    //the club's four records and the league, as DataSaver writes them, or null if there are none
    private String[] load(String storeName) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            String[] records = new String[5];
            for (int x = 0; x < 5; x++) {
                records[x] = new String(store.getRecord(x + 1));
            }
            store.closeRecordStore();
            return records;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * The bundled data holds a line for each record: the four division records, PR to D3, which
     * are written to divisiondata, then the club's four records, which are returned.
     */
    private String[] newGame() {
        String[] lines = new String[8];
        try {
            InputStream in = getClass().getResourceAsStream(newGameData);
            StringBuffer text = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
            lines = fields(text.toString(), '\n');
            RecordStore store = RecordStore.openRecordStore(divisionStoreName, true);
            for (int x = 0; x < 4; x++) {
                writeRecord(store, x + 1, lines[x]);
            }
            store.closeRecordStore();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }
        String[] club = new String[4];
        System.arraycopy(lines, 4, club, 0, 4);
        return club;
    }

    //the fields of "a*b*c*", each one ended by the separator
    static String[] fields(String text, char separator) {
        Vector fields = new Vector();
        for (int start = 0, end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
            fields.addElement(text.substring(start, end));
        }
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    private static String[][] rows(String[] fields, int columns) {
        String[][] rows = new String[fields.length / columns][columns];
        for (int x = 0; x < fields.length; x++) {
            rows[x / columns][x % columns] = fields[x];
        }
        return rows;
    }

    private static int[] numbers(String[] fields) {
        int[] numbers = new int[fields.length];
        for (int x = 0; x < fields.length; x++) {
            numbers[x] = Integer.parseInt(fields[x]);
        }
        return numbers;
    }

    //record ids start at 1 and none is deleted, so a record past the last one is added
    static void writeRecord(RecordStore store, int id, String text) throws RecordStoreException {
        byte[] bytes = text.getBytes();
        if (store.getNumRecords() < id) {
            store.addRecord(bytes, 0, bytes.length);
        } else {
            store.setRecord(id, bytes, 0, bytes.length);
        }
    }
}
