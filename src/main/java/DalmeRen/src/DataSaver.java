package DalmeRen.src;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//SAVES THE CLUB AND ITS LEAGUE SO THAT THE GAME CAN CARRY ON FROM THEM
public class DataSaver {

    private String clubStoreName = "clubdata";
    private String quickSaveStoreName = "quicksavedata";
    private String storeName = clubStoreName;
    private int[] clubValues;
    private String[] clubInfo;
    private String[][] squadInfo;
    private int[][] squadStats;
    private String[][] leagueTable;

    public DataSaver(int[] clubValues, String[] clubInfo, String[][] squadInfo, int[][] squadStats, String[][] leagueTable) {
        this.clubValues = clubValues;
        this.clubInfo = clubInfo;
        this.squadInfo = squadInfo;
        this.squadStats = squadStats;
        this.leagueTable = leagueTable;
    }

    /**
     * Records 1 to 4 take clubValues, clubInfo, squadInfo and squadStats, each value followed by
     * '*' and the rows one after another. A quick save (1), made after every week, goes to
     * quicksavedata; a season's save (0) goes to clubdata and drops the last season's quick save,
     * so the start reads the quick save first.
     */
    public void saveClub(int quick) {
        if (quick == 1) {
            storeName = quickSaveStoreName;
        } else {
            storeName = clubStoreName;
            try {
                RecordStore.deleteRecordStore(quickSaveStoreName);
            } catch (RecordStoreException e) {
            }
        }
        StringBuffer result = new StringBuffer();
        for (int x = 0; x < clubValues.length; x++) {
            result.append(clubValues[x]).append("*");
        }
        writeRecord(1, result);
        writeRecord(2, append(new StringBuffer(), clubInfo));
        result = new StringBuffer();
        for (int x = 0; x < squadInfo.length; x++) {
            append(result, squadInfo[x]);
        }
        writeRecord(3, result);
        result = new StringBuffer();
        for (int x = 0; x < squadStats.length; x++) {
            for (int y = 0; y < squadStats[x].length; y++) {
                result.append(squadStats[x][y]).append("*");
            }
        }
        writeRecord(4, result);
    }

    //record 5 takes all nine columns of every row, the order row last
    public void saveLeague() {
        StringBuffer result = new StringBuffer();
        for (int x = 0; x < leagueTable.length; x++) {
            append(result, leagueTable[x]);
        }
        writeRecord(5, result);
    }

    public void save(int quick) {
        saveClub(quick);
        saveLeague();
    }

    private StringBuffer append(StringBuffer result, String[] values) {
        for (int x = 0; x < values.length; x++) {
            result.append(values[x]).append("*");
        }
        return result;
    }

    private void writeRecord(int id, StringBuffer result) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            DalmeRenMidlet.writeRecord(store, id, result.toString());
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
