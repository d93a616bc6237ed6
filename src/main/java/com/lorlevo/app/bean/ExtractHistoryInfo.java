/*
 * Carries one history entry as four strings (amount, cashflow company, done flag and update time).
 * Each is kept exactly as set, with no parsing or validation, and is null until its setter runs.
 */
package com.lorlevo.app.bean;

public class ExtractHistoryInfo extends BaseBean {

	/**
	 * The amount stays text, so any arithmetic needs a parse by the caller.
	 */
	private String book_amount;
	private String cashflow_company;
	private String done;
	private String updatetime;
	
	public ExtractHistoryInfo() {
	}

	public String getBook_amount() {
		return book_amount;
	}

	public void setBook_amount(String book_amount) {
		this.book_amount = book_amount;
	}

	public String getCashflow_company() {
		return cashflow_company;
	}

	public void setCashflow_company(String cashflow_company) {
		this.cashflow_company = cashflow_company;
	}

	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	

}
