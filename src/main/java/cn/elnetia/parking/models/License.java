/*
 * Holds a local plate's id and text; it declares no accessors.
 */
package cn.elnetia.parking.models;

/**
 * 本地车牌  
 *
 */
public class License  {
	
	private int id ;
	private String lincese ;
}
