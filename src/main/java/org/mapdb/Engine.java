package org.mapdb;

/**
 * Records are addressed by long recids. Each call passes the serializer that converts the value to
 * and from binary form.
 */
public interface Engine {

    /**
     * Recids 1 through LAST_RESERVED_RECID are reserved. Recid 1 holds the name directory.
     */
    long NAME_DIR_RECID = 1L;
    /**
     * Recid 2 holds class information.
     */
    long CLASS_INFO_RECID = 2L;
    
    /**
     * Recids 3 to 7 are also reserved but have no named use here.
     */
    long LAST_RESERVED_RECID = 7L;

    /**
     * Insert new record into store.
     *
     * @param value to be inserted
     * @param serializer used to convert A to binary form
     * @param <A> value type
     *
     * @return recid of newly inserted record
     */
    public <A> long put(A value, Serializer<A> serializer);

    /**
     * Get existing record from store.
     *
     * @param recid record id
     * @param serializer used to convert A to binary form
     * @param <A> value type
     *
     * @return record under given recid
     */
    public <A> A get(long recid, Serializer<A> serializer);

    /**
     * Updates existing record in store.
     *
     * @param recid
     * @param value
     * @param serializer
     * @param <A> value type
     */
    public <A> void update(long recid, A value, Serializer<A> serializer);

    /**
     * Updates existing record in store. Content under given recid is compared to `expectedOldValue`,
     * it updated only if values are equal
     *
     * @param recid
     * @param expectedOldValue
     * @param newValue
     * @param serializer
     * @param <A> value type
     * @return true if values were updated (were equal)
     */
    public <A> boolean compareAndSwap(long recid, A expectedOldValue, A newValue, Serializer<A> serializer);

    /**
     * Delete existing record in store.
     *
     * @param recid
     * @param serializer
     * @param <A> value type
     */
    public <A> void delete(long recid, Serializer<A> serializer);

    /**
     * Closes underlying storage and releases all resources.
     */
    public void close();

    /** True if engine has been closed*/
    public boolean isClosed();

    /**
     * Commit all modified records.
     */
    public void commit();

    /**
     * Rollback all uncommited modifications
     * @throws UnsupportedOperationException if engine does not support rollbacks
     */
    public void rollback()throws UnsupportedOperationException;

    /** is engine operating in read-only mode*/
    public boolean isReadOnly();

    /** Compact the store. It will reduce space used by unused records.
     * */
    public void compact();

}
