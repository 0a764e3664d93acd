/*
 * Carries an operation result: a success flag, a message, an optional exception, an error code and
 * an info message. Null messages are read back as empty strings, so callers can concatenate and
 * compare without null checks. append merges another result into this one.
 */
package com.ac19.db;

public class ResParm {
	private static final String EMPTY_STRING = "";
	private boolean status;
	private String msg;
	private Exception exception;
	private long errorCode;
	private String infoMsg;

	/**
	 * status starts false here, so a result built this way reports failure until setStatus(true)
	 * is called.
	 */
	public ResParm() {
		super();
		errorCode = 0;
	}

	public ResParm(boolean l_status) {
		super();
		setStatus(l_status);
		setMsg("");
	}

	public ResParm(boolean l_status, Exception e) {
		super();
		setStatus(l_status);
		setException(e);
		// e must not be null. A null message is read back as "".
		setMsg(e.getMessage());
	};

	public ResParm(boolean l_status, String l_msg) {
		super();
		setStatus(l_status);
		setMsg(l_msg);
	}

	public String getMsg() {
		return (msg == null ? EMPTY_STRING : msg);
	}

	public boolean getStatus() {
		return status;
	}

	public void appendMsg(String s) {
		setMsg(getMsg() + s);
	}

	public void append(ResParm rp2) {
		// A result becomes true only if both are true. For example, messages "a" and "b" give
		// "a->b", and "" and "b" give "b".
		setStatus(getStatus() && rp2.getStatus());
		if (getMsg().equals(EMPTY_STRING)) {
			if (!rp2.getMsg().equals(EMPTY_STRING)) {
				setMsg(rp2.getMsg());
			}
		} else {
			// When both messages are non-empty, they are joined with "->". Info messages follow
			// the same rule.
			if (!rp2.getMsg().equals(EMPTY_STRING)) {
				setMsg(getMsg() + "->" + rp2.getMsg());
			}
		}

		if (getInfoMsg().equals(EMPTY_STRING)) {
			if (!rp2.getInfoMsg().equals(EMPTY_STRING)) {
				setInfoMsg(rp2.getInfoMsg());
			}
		} else {
			if (!rp2.getInfoMsg().equals(EMPTY_STRING)) {
				setInfoMsg(getInfoMsg() + "->" + rp2.getInfoMsg());
			}
		}
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsg(Exception e) {
		setException(e);
		// toString usually already includes the message, so a disk-full IOException gives
		// "java.io.IOException: disk full: disk full".
		this.msg = e.toString() + ": " + e.getMessage();
	}

	public long getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrMsg() {
		// Adds the "Error! " prefix only on failure, and only when the message lacks "erro" in any
		// case. For example, "save fail" becomes "Error! save fail", while "Errore x" stays as it
		// is.
		return (!getStatus() && getMsg().toLowerCase().indexOf("erro") < 0 ? "Error! " + getMsg()
				: getMsg());

	}

	public String getInfoMsg() {
		return (infoMsg == null ? EMPTY_STRING : infoMsg);
	}

	public void setInfoMsg(String infoMsg) {
		this.infoMsg = infoMsg;
	}

	public void appendInfoMsg(String s) {
		setInfoMsg(getInfoMsg() + s);
	}

}
