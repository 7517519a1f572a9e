/*
 * Link-carrying form of a report that, unlike Report, also names its Project. toReport converts it
 * to a Report entity, dropping the project and the creation time.
 */
package com.sylelor.wrapper.spring_client.resources;

import com.sylelor.wrapper.spring_client.entities.Project;
import com.sylelor.wrapper.spring_client.entities.Report;

import java.sql.Timestamp;

import org.springframework.hateoas.ResourceSupport;

public class ReportResource extends ResourceSupport {

	private Long report_id;
	/**
	 * Holds the Project entity directly; Report has no field for it, so toReport cannot keep it.
	 */
	private Project report_project;
	/**
	 * Primitive int, reads 0 when unset; toReport copies that value as is.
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
	public Project getReport_project() {
		return report_project;
	}
	public void setReport_project(Project report_project) {
		this.report_project = report_project;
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
	
	/**
	 * Creates a new Report and copies name, description, status, id and xml into it, so
	 * report_created on the result stays null. For example, a resource with id 3 and status 1
	 * gives a Report with getReport_id() 3, getReport_status() 1 and getReport_created() null.
	 */
	public Report toReport(){
		Report r = new Report();
		
		r.setReport_name(this.report_name);
		r.setReport_description(this.report_description);
		r.setReport_status(this.report_status);
		r.setReport_id(this.report_id);
		r.setReport_xml(this.report_xml);
		
		return r;
		
	}
	
	
	
}
