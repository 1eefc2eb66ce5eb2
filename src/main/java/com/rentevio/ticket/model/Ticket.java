/*
 * Holds one fetched ticket listing. Its id and owning subscription id are fixed at construction,
 * while the title, subtitle, source, detail link and read flag are set afterwards through setters.
 */
package com.rentevio.ticket.model;

public class Ticket {
	private long ticket_id;
	
	private String subscribe_id;

	private String title;

	private String sub_title;

	private String come_from;

	private String detail_link;
	
	/**
	 * Starts false for every new ticket; only setReaded changes it.
	 */
	private boolean readed;

	/**
	 * Neither argument has a setter, so both keep their constructor values for the ticket's
	 * lifetime.
	 */
	public Ticket(long ticket_id, String subscribe_id) {
		this.subscribe_id = subscribe_id;
		this.ticket_id = ticket_id;
		readed = false;
	}
	public long getId() {
		return ticket_id;
	}
	public String getSubscribeId() {
		return subscribe_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return sub_title;
	}
	public void setSubTitle(String sub_title) {
		this.sub_title = sub_title;
	}
	public String getComeFrom() {
		return come_from;
	}
	public void setComeFrom(String come_from) {
		this.come_from = come_from;
	}
	public String getDetailLink() {
		return detail_link;
	}
	public void setDetailLink(String detail_link) {
		this.detail_link = detail_link;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean is_readed) {
		this.readed = is_readed;
	}
}
