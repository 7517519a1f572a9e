/*
 * Mutable holder for a report: id, int status code, creation time, name, description and an XML
 * payload kept as a plain string. Unlike ReportResource it has no project field, so a report
 * turned into this type no longer says which project it belongs to.
 */
package com.sylelor.wrapper.spring_client.entities;

import java.sql.Timestamp;

public class Report {
	

	private Long report_id;
	/**
	 * Primitive int, so it reads 0 unless set.
	 */
	private int report_status;
	private Timestamp report_created;
	private String report_name;
	private String report_description;
	private String report_xml;
	
	
	public Long getReport_id() {
		return report_id;
	}
	public void setReport_id(Long report_id) {
		this.report_id = report_id;
	}
	public int getReport_status() {
		return report_status;
	}
	public void setReport_status(int report_status) {
		this.report_status = report_status;
	}
	public Timestamp getReport_created() {
		return report_created;
	}
	public void setReport_created(Timestamp report_created) {
		this.report_created = report_created;
	}
	public String getReport_name() {
		return report_name;
	}
	public void setReport_name(String report_name) {
		this.report_name = report_name;
	}
	public String getReport_description() {
		return report_description;
	}
	public void setReport_description(String report_description) {
		this.report_description = report_description;
	}
	public String getReport_xml() {
		return report_xml;
	}
	public void setReport_xml(String report_xml) {
		this.report_xml = report_xml;
	}
	
	
}
