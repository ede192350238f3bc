package cn.elnetia.parking.activity;

/** A key-value pair; MyLockListActivity keeps a list of them. */
public class KValue {
}
