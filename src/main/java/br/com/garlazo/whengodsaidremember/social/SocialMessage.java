/*
 * Pairs a success flag with an optional payload object, which getException returns only when that
 * payload is an Exception.
 */
package br.com.garlazo.whengodsaidremember.social;

public class SocialMessage {
	public boolean statusOK = false; 
	public Object message   = null;
			
	public SocialMessage (boolean statusOK) {
		this.statusOK = statusOK;
	}
	
	public SocialMessage (boolean statusOK, Object message) {
		this.statusOK = statusOK;
		this.message  = message;
	}
	
	public Exception getException () {
		// Yields null when message is null or any non-Exception object.
		return (message instanceof Exception) ? (Exception)message : null;
	}
}
