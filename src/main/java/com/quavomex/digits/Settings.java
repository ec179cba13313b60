/*
 * Persists the settings, the saved game and the score table in one record store of three records.
 * Record 1 holds four bytes (level, map, deal low byte, deal high byte), record 2 the saved game
 * and record 3 the scores. Every public method opens the store, reads or writes one record, then
 * closes it. On a storage error, getters print it and return a default, and setters print it and
 * do nothing else.
 */
package com.quavomex.digits;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings {

	private static RecordStore rs;
	/**
	 * Cached copy of record 1, and also its initial contents: level 1, map 0, deal 0.
	 */
	private static byte[] data = new byte[] { 1, 0, 0, 0 };
	public static final int RI_LEVEL = 0;
	public static final int RI_MAP = 1;
	public static final int RI_DEAL_LO = 2;
	public static final int RI_DEAL_HI = 3;
	/**
	 * One-byte placeholder. It fails the length checks in loadGameState and ScoresTable, so
	 * writing it clears a record.
	 */
	static final byte[] EMPTY = new byte[] { 0 };

	private static void openRecordStore() throws RecordStoreException {
		if (rs == null) {
			rs = RecordStore.openRecordStore("ds1", true);
		}
		// A store without exactly three records gets three appended. On a new store these receive
		// ids 1, 2 and 3, which the rest of the class addresses directly.
		if (rs.getNumRecords() != 3) {
			rs.addRecord(data, 0, data.length);
			rs.addRecord(null, 0, 0);
			rs.addRecord(null, 0, 0);
		}
	}

	private static void closeRecordStore() throws RecordStoreException {
		if (rs != null) {
			rs.closeRecordStore();
			rs = null;
		}
	}

	public static byte getLevel() {
		try {
			return getValue(RI_LEVEL);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public static byte getMap() {
		try {
			return getValue(RI_MAP);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getDeal() {
		try {
			// Reassembled as an unsigned value; for example, a high byte of 1 and a low byte of 44
			// give 300.
			return (getValue(RI_DEAL_HI) & 0xFF) * 256 + (getValue(RI_DEAL_LO) & 0xFF);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void setDeal(int dn) {
		try {
			// Makes two separate record writes, high byte first.
			setValue(RI_DEAL_HI, (byte)(dn / 256));
			setValue(RI_DEAL_LO, (byte)(dn % 256));
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void setLevel(byte level) {
		try {
			setValue(RI_LEVEL, level);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void setMap(byte map) {
		try {
			setValue(RI_MAP, map);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static void saveGameState(GameState gs) {
		try {
			openRecordStore();
			if (gs == null) {
				rs.setRecord(2, EMPTY, 0, EMPTY.length);
			} else {
				byte[] arr = new byte[DigitsGame.MAP_SIZE * DigitsGame.MAP_SIZE + 2];
				int j = 0;
				// The score is stored low byte first, the reverse of ScoresTable's order; for
				// example, 300 becomes 44 then 1.
				arr[j++] = (byte) (gs.score % 256);
				arr[j++] = (byte) (gs.score / 256);
				for (int i = 0; i < DigitsGame.MAP_SIZE; i++) {
					for (int k = 0; k < DigitsGame.MAP_SIZE; k++) {
						// Cells are stored row by row, one byte each.
						arr[j++] = (byte) gs.map[i][k];
					}
				}
				rs.setRecord(2, arr, 0, arr.length);
			}
			closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static ScoresTable getScoresTable() {
		try {
			openRecordStore();
			byte[] arr = rs.getRecord(3);
			closeRecordStore();
			return new ScoresTable(arr);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setScoresTable(ScoresTable st) {
		try {
			openRecordStore();
			if (st == null) {
				rs.setRecord(3, EMPTY, 0, EMPTY.length);
			} else {
				byte[] arr = st.toByteArray();
				rs.setRecord(3, arr, 0, arr.length);
			}
			closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public static GameState loadGameState() {
		try {
			openRecordStore();
			byte[] arr = rs.getRecord(2);
			closeRecordStore();

			// Any length other than exactly MAP_SIZE*MAP_SIZE+2 bytes, including the one-byte
			// EMPTY marker, means there is no saved game.
			if ((arr == null) || (arr.length != DigitsGame.MAP_SIZE * DigitsGame.MAP_SIZE + 2))
				return null;

			GameState gs = new GameState();
			gs.score = (arr[0] & 0xFF) + 256 * (arr[1] & 0xFF);
			int k = 2;
			gs.map = new int[DigitsGame.MAP_SIZE][DigitsGame.MAP_SIZE];
			for (int i = 0; i < DigitsGame.MAP_SIZE; i++) {
				for (int j = 0; j < DigitsGame.MAP_SIZE; j++) {
					// Bytes are read as signed values, so each cell ranges from -128 to 127.
					gs.map[i][j] = arr[k++];
				}
			}
			return gs;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte getValue(int ptr) throws RecordStoreException {
		openRecordStore();
		// Refreshes the cache from storage, so setValue writes back current values for the other
		// fields.
		data = rs.getRecord(1);
		byte result = data[ptr];
		closeRecordStore();
		return result;
	}

	private static void setValue(int ptr, byte value)
			throws RecordStoreException {
		openRecordStore();
		// The whole cached array is written, so the other three fields are saved as they were last
		// read or set.
		data[ptr] = value;
		rs.setRecord(1, data, 0, data.length);
		closeRecordStore();
	}
}
