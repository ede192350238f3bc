package cn.elnetia.parking.activity;

/** A lock list adapter that MyLockListActivity declares and never uses. */
public class LockDemoAdapter {
}
