package co.calribex.webapp.entity;

/**
 * last_insert_id	int	评价ID
 */

public class PublishComment {

    /**
     * int, so it reads 0 until a value is assigned.
     */
    public int last_insert_id;
}
