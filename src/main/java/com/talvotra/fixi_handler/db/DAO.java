package com.talvotra.fixi_handler.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Contract for mapping one entity type to one database table row and back; fromCursor and values
 * are expected to be inverses over the same columns.
 */
public interface DAO<T> {

    /**
     * Shared column name constant; the shown DAOs use their own primary columns instead of this
     * one.
     */
    String ID = "_id";

    /**
     * @return DataBase's primary column name for entity.
     */
    String getPrimaryColumnName();

    /**
     * Returns an instance of entity which is constructed by the values of <b>cursor</b>.
     *
     * @param cursor cursor positioned on the row which is being read.
     * @return entity
     */
    T fromCursor(Cursor cursor);

    /**
     * Returns ContentValues of entity
     *
     * @param entity entity which is being converted.
     * @return content values of entity
     */
    ContentValues values(T entity);

    /**
     * Creates <b>entity</b> in related database table.
     *
     * @param entity which is being created.
     */
    void create(T entity);

    /**
     * Updates <b>entity</b> in related database table.
     *
     * @param entity which is being updated.
     */
    void update(T entity);

    /**
     * Creates <b>entity</b> in related database table if it doesn't exist,
     * otherwise updates entity.
     *
     * @param entity which is being created or updated.
     */
    void createOrUpdate(T entity);

    /**
     * Deletes entity in related database table by using <b>id</b>
     *
     * @param id entity id which is being deleted.
     */
    void delete(String id);

    /**
     * Returns the entity whose primary key is <b>id</b>.
     *
     * @param id entity id which is being retrieved.
     * @return entity
     */
    T findByPrimaryKey(String id);

    /**
     * Returns if <b>id</b> exists.
     *
     * @param id entity id which is being checked.
     * @return true if an entity with <b>id</b> exists
     */
    boolean exists(String id);
}
