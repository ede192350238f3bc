/*
 * The public fields let Gson fill them without setters; a key absent from the JSON leaves its
 * field null.
 */
package cn.elnetia.parking.models;

/**
 * The server's plain answer: a status code and a message, read by Gson.
 */
public class LoginState {
	public String statusCode;
	public String message;
}
