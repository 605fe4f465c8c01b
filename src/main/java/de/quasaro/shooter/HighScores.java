/*
 * Keeps five names and scores, highest first, mirrored in a record store as records 1 to 5, each
 * an int score followed by a UTF name. The constructor loads them, or seeds the defaults into an
 * empty store; addScore inserts a score and rewrites all five records. Storage errors are
 * swallowed, leaving the arrays as they are in memory.
 */
package de.quasaro.shooter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores {
	
	public String[] names = { "D12", "D12", "D12", "D12", "D12" };
	public int[] scores = { 0, 0, 0, 0, 0 };
	
	private final String storeName = "d12scores";
	
	// load highscores from rms (or create one before)
	public HighScores() {
		
		RecordStore store = null;
	
		try {
			store = RecordStore.openRecordStore(storeName, true);
			
			// A read error stops loading; entries already read keep their stored values, the rest
			// keep their defaults.
			if (store.getNumRecords() > 0) {
				for (int i = 0; i < names.length; i ++) {
					
					// get record
					byte[] rec = store.getRecord(i + 1);
					final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec, 0, rec.length));
				
					// extract values
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();
				}
			}
			else {
				// A new store numbers records from 1, so these five get ids 1 to 5, which the
				// setRecord calls in addScore need.
				for (int i = 0; i < names.length; i ++) {
					
					// store score for this name locally
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream(12);
					final DataOutputStream dos = new DataOutputStream(bytes);
					
					dos.writeInt(scores[i]);
					dos.writeUTF(names[i]);
					dos.flush();
					dos.close();
					
					final byte[] rec = bytes.toByteArray();
					store.addRecord(rec, 0, rec.length);
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (store != null) {
				try { store.closeRecordStore(); }
				catch (Exception e) { }
			}
		}
	}
	

	// puts a name in highscores dependent if and where it fits in
	public void addScore(int score, String name) {
		
		RecordStore store = null;
		
		for (int i = 0; i < names.length; i++) {
			
			// The first slot whose score is not higher takes it, so ties go above; e.g.
			// {50,40,30,20,10} plus 35 becomes {50,40,35,30,20}, and a score below all five is not
			// stored.
			if (score >= scores[i]) {
				
				int j = names.length - 1;
				
				// move highscores one step older
				while (j > i) {
				
					scores[j] = scores[j-1];
					names[j] = names[j-1];					
					j--;
				}
				
				scores[i] = score;
				// name must not be null here.
				names[i] = name.toUpperCase();
				
				try {
					
					// write scores to persistent store
					store = RecordStore.openRecordStore(storeName, true);

					for (int k = 0; k < names.length; k ++) {
						
						// store score for this name locally
						final ByteArrayOutputStream bytes = new ByteArrayOutputStream(12);
						final DataOutputStream dos = new DataOutputStream(bytes);

						dos.writeInt(scores[k]);
						dos.writeUTF(names[k]);
						dos.flush();
						dos.close();

						final byte[] rec = bytes.toByteArray();
						store.setRecord(k + 1, rec, 0, rec.length);
					}
				}
				catch (Exception e) {
				}
				finally {
					if (store != null) {
						try { store.closeRecordStore(); }
						catch (Exception e) { }
					}
				}
					
				break;				
			}
		}
	}
}
