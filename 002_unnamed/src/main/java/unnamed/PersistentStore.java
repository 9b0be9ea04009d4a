/*
 * Saves and loads game state in record 1 of a named RMS record store; the GameScreen writes and
 * reads the bytes through saveData and loadData. ensureStore must run first: it creates the store,
 * adds a one-byte placeholder record if the store is empty, and sets recordCount. save, load and
 * readData return at once while recordCount is 0. Each access opens and closes the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final
class PersistentStore {
	private GameScreen owner = null;
	private String storeName = null;
	public int recordCount = 0;

	/**
	* @param name	name of the record store
	*/
	public PersistentStore(String name, GameScreen callback) {
		// A null callback, or a null or empty name, leaves storeName null, so ensureStore returns
		// false and the other methods do nothing.
		if( callback == null) return;
		if( name == null)
			return;

		if( name.length() == 0) return;
		owner = callback;
		storeName = name;
		recordCount = 0;
	}

	/**
	* Saves the game state using the callback object's saveData() and then
	* reads it back through readData().
	*/
	public final void save() {
		writeData( true);
		readData();
	}

	/**
	 * Writes the owner's saveData output with clear set to false; it reads nothing back.
	 */
	public final void load() {
		writeData( false);
	}

	private void writeData( boolean clear) {
		if( recordCount == 0) return;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			owner.saveData(out, clear);
			// setRecord replaces record 1 with these bytes. The store is opened without create, so
			// a missing store ends in the RecordStoreException handler.
			accessRecord( bos.toByteArray(), 0);
			out.close();
			
			System.gc();
		
			} catch(RecordStoreException e) {
			GameUtil.log("BDataStore.put");
			e.printStackTrace();
			} catch(IOException e) {
		     	GameUtil.log("BDataStore.put:IOException");
		     	e.printStackTrace();
			}
	}

	public final void readData()
	{
        if (recordCount == 0) return;

		byte[] data = null;
		try {
			data = accessRecord(null, 1);
			if(data == null) return;

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bis);

			owner.loadData(in);
			in.close();

			System.gc();
				
			} catch(RecordStoreException e)  {
				e.printStackTrace(); 
			} catch(IOException e) {
			} catch(Exception e) {}
	}

	private byte[] accessRecord(byte[] record, final int task) throws RecordStoreException
	{
		RecordStore recs = RecordStore.openRecordStore(storeName, false);
		// recordCount is refreshed from the store on every access.
		recordCount = recs.getNumRecords();

		int rid = 1;
		byte[] result = null;
		switch( task) {
			case 0:  // write the record
				if( record == null) {
					return null;
				}
				recs.setRecord( rid, record, 0, record.length);
				break;
			case 1:  // read the record
				result = recs.getRecord( rid);
				break;
		} // switch
		
		recs.closeRecordStore();
		return result;
	}
    
	/**
	* Opens or creates the record store, adding a blank first record when
	* it is empty.  Returns true if records were already present.
	*/
	public final boolean ensureStore()
	{
		if (storeName == null)
			return false;

		boolean present = false;
		try {	
			RecordStore recs = RecordStore.openRecordStore( storeName, true);
			recordCount = recs.getNumRecords();

			if (recordCount == 0) {
				final byte[] rec = new byte[1];
				// addRecord returns the new record id, which is at least 1, so recordCount becomes
				// non-zero and later saves go ahead.
				recordCount = recs.addRecord(rec, 0, rec.length);							
			    
				System.gc();
			}
			else
				present = true;

			recs.closeRecordStore();
		} catch(RecordStoreException e) { 
			e.printStackTrace(); 
		} // try

		return present;
	}

}
