package cn.elnetia.parking.models;

/**
 * A grant the user made, read by Gson from getOwnerGrantLock; it has the fields of a grant made to the user.
 */
public class OwnerGrantLock extends MyGrantLock {
}
