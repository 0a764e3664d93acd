/*
 * Result holder for an operation, carrying a success flag, a message, an info message, a numeric
 * error code and an optional exception. append merges another result into this one. The message
 * getters return "" for null, so comparisons never see null.
 */
package it.ac19.db;

public class ResParm {
	
	private static final String EMPTY_STRING = "";

	private boolean status;
	
	private String msg;
	
	private String infoMsg;

	/**
	 * Zero unless set.
	 */
	private long errorCode=0;

	private Exception exception;

	public ResParm() {
		super();
	}
	
	public ResParm(boolean status,Exception exception){
			super();
			this.setStatus(status);
			this.setException(exception);
			// The message is taken from the exception, so exception must not be null.
			this.setMsg(exception.getMessage());


	}

	public ResParm(boolean status, String msg){
		super();
		this.setStatus(status);
		this.setMsg(msg);
	}
	
	
	
	public ResParm(boolean status) {
		super();
		this.setStatus(status);
		this.setMsg("");
	}
	
	/**
	 * Joins without a separator, unlike append, which uses "->".
	 */
	public void appendMsg(String newMsg) {
		this.setMsg(this.getMsg()+newMsg);
	}
	
	/**
	 * Status becomes the AND of both results. A non-empty message or info message from newResParm
	 * is joined to the current one with "->", or replaces it when the current one is empty.
	 */
	public void append(ResParm newResParm) {
		// Once this status is false it stays false through later appends.
		this.setStatus(this.getStatus()&&newResParm.getStatus());

		if (this.getMsg().equals(EMPTY_STRING)) 
			{if (!newResParm.getMsg().equals(EMPTY_STRING))
				 this.setMsg(newResParm.getMsg());
			} 
		else
		    {if (!newResParm.getMsg().equals(EMPTY_STRING)) 
				{this.setMsg((this.getMsg()+"->"+newResParm.getMsg()));}
		    }
		if (this.getInfoMsg().equals(EMPTY_STRING)) 
		{if (!newResParm.getInfoMsg().equals(EMPTY_STRING))
			 this.setInfoMsg(newResParm.getInfoMsg());
		} 
		else
		{if (!newResParm.getInfoMsg().equals(EMPTY_STRING)) 
			{this.setInfoMsg((this.getInfoMsg()+"->"+newResParm.getInfoMsg()));}
		}
		
	}

	public boolean getStatus() {
		return this.status;
	}
	
	public void setStatus(boolean status){
		this.status = status;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setMsg(String msg){
		this.msg = msg;
	}

	public void setMsg(Exception e){
		this.setException(e);
		// toString already holds the class name and message, so an IOException with message "x"
		// gives "java.io.IOException: x: x".
		this.msg = e.toString()+": "+e.getMessage();
	}


	public String getMsg(){return (msg==null?"":msg);}

	public long getErrorCode(){return errorCode;}

	public void setErrorCode(long errorCode){ this.errorCode = errorCode;}
	
	/**
	 * Adds "Error! " only on failure, and only when the message does not already contain "erro" in
	 * any case: "disk full" becomes "Error! disk full", while "Error reading" is returned
	 * unchanged.
	 */
	public String getErrMsg(){ return !this.getStatus()&&this.getMsg().toLowerCase().indexOf("erro")<0?"Error! "+this.getMsg():this.getMsg();}
	
	public String getInfoMsg() {
		return infoMsg==null?EMPTY_STRING:infoMsg;
	}

	public void setInfoMsg(String infoMsg) {
		this.infoMsg=infoMsg;
	}
	
	public void appendInfoMsg(String newInfoMsg) {
		this.setInfoMsg(this.getInfoMsg()+newInfoMsg);
	}

}
