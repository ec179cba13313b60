/*
 * Keeps the best score for each level and map pair. It converts the table to and from a byte array
 * of four bytes per entry: level, map, then the score's high byte and low byte.
 */
package com.quavomex.digits;

public class ScoresTable {
	
	public static class ScoreEntry {
        public ScoreEntry(){};
		public ScoreEntry(int level, int map, int score){
			this.level = level;
			this.map = map;
			this.score = score;
		};
		int level;
        int map;
        int score;
    }
    ScoreEntry[] table; 
	
	public ScoresTable(byte[] raw) {
		table = new ScoreEntry[0];
		// Null input, an empty array or a length not divisible by 4 all yield an empty table,
		// which is how an empty stored record is read.
		if(raw != null && raw.length > 0 && (raw.length % 4) == 0) {
			table = new ScoreEntry[raw.length / 4];
			for(int i=0, j=0; i < table.length; i++) {
				ScoreEntry se = new ScoreEntry();
				se.level = raw[j++];
				se.map = raw[j++];
				// For example, bytes 1 and 44 give 1*256+44 = 300; masking keeps each byte
				// unsigned.
				se.score = (raw[j++] & 0xFF) * 256 + (raw[j++] & 0xFF);
				table[i] = se;
			}
		}
	}
	
	public byte[] toByteArray() {
		byte[] result = new byte[table.length * 4];
		for(int i=0, j = 0; i < table.length; i++) {
			ScoreEntry se = table[i];
			result[j++] = (byte)se.level;
			result[j++] = (byte)se.map;
			result[j++] = (byte)(se.score / 256);
			result[j++] = (byte)(se.score % 256);
		}
		return result;
	}

	int getEntryIndex(int level, int map) {
		for(int i=0; i < table.length; i++) {
			ScoreEntry se = table[i];
			if( se.level == level && se.map == map)
				return i;
		}
		return -1;
	}

	public ScoreEntry[] getTable(){
		return table;
	}
	
	/**
	 * Replaces the entry for this level and map, or grows the array by one slot and appends it.
	 */
	public void setScore(int level, int map, int score) {
		int idx = getEntryIndex(level, map);
		if(idx == -1) {
			int len = table.length;
			ScoreEntry[] newTable = new ScoreEntry[len + 1];
			System.arraycopy(table, 0, newTable, 0, len);
			idx = len;
			table = newTable;
		}
		table[idx] = new ScoreEntry(level, map, score);
	}
	
	public int getScore(int level, int map) {
		int idx = getEntryIndex(level, map);
		// A missing entry reads as 0.
		return idx == -1 ? 0 : table[idx].score;
	}
}
