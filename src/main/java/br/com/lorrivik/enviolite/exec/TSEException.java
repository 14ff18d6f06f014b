/*
 * A checked exception that carries only a message.
 */
package br.com.lorrivik.enviolite.exec;

public class TSEException extends Exception{

	public TSEException(String exception){
		super(exception);
	}
}
