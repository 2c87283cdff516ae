import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static utility class for RecordStore access.  Usage is very basic:
 *  - loadStream() to read a record
 *  - saveStore() to store a record
 *  - deleteStore() to remove a store
 *  - hasRecords() to check whether a store holds records
 * Save/Load uses ByteArrayOutputStream and ByteArrayInputStream
 */
public final class RecordStorage
{
    public static final void deleteStore(String recName)
    {
        try
        {
            RecordStore.deleteRecordStore(recName);
        }
        catch (java.lang.Exception e)
        {
            System.err.println("Can't delete RS " + recName);
            System.err.println("Class: " + e.getClass().getName());
            System.err.println("Msg: " + e.getMessage());
        }
        return;
    }

    public static final void saveStore(String recName, ByteArrayOutputStream stream)
    {
        RecordStore store = null;
        try
        {
            // A failed open leaves store null, so the close below is skipped.
            store = RecordStore.openRecordStore(recName, true);
            byte[] arrByte = stream.toByteArray();
            // Record 1 is overwritten in place, so the store keeps a single record that readers
            // fetch by id 1, and a failed write leaves the old record.
            if (store.getNumRecords() > 0)
                store.setRecord(1, arrByte, 0, arrByte.length);
            else
                store.addRecord(arrByte, 0, arrByte.length);
        }
        catch (java.lang.Exception e)
        {
            System.err.println("Can't save RS " + recName);
        }

        if (store != null)
        {
            try
            {
                System.err.println("closeRecordStore"); 
                store.closeRecordStore();
            }
            catch (java.lang.Exception e2)
            {
                System.err.println("RS Not closed");
            }

        }
        return;
    }

    public static final ByteArrayInputStream loadStream(String recName)
    {
        byte[] arrByte;
        if ((arrByte = readRecord(recName)) == null)
            return null;
        return new ByteArrayInputStream(arrByte);
    }

    private static byte[] readRecord(String recName)
    {
        RecordStore store = null;
        byte[] data = null;
        try
        {
            // Opening with create=true makes an empty store when none exists; an empty store
            // returns null, the same as a read error.
            store = RecordStore.openRecordStore(recName, true);
            if (store.getNumRecords() <= 0)
                data = null;
            else
                data = store.getRecord(1);
        }
        catch (java.lang.Exception e)
        {
            data = null;
        }
        if (store != null)
        {
            try { store.closeRecordStore(); }
            catch (java.lang.Exception _e) { }
        }
        return data;
    }

    public static final boolean hasRecords(String rsName)
    {
        RecordStore store = null;
        try
        {
            // Creates the store if it is missing, so even a check for an absent store leaves an
            // empty store behind.
            store = RecordStore.openRecordStore(rsName, true);
            if (store.getNumRecords() <= 0)
            {
                return false;
            }
            return true;
        }
        catch (java.lang.Exception e)
        {
            return false;
        }
        finally
        {
            // Runs after both return paths, so the store is closed whichever value is returned.
            if (store != null)
                try { store.closeRecordStore(); }
                catch (java.lang.Exception _e) { }
        }
    }
} // end class RecordStorage
