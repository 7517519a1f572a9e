/*
 * Spring HATEOAS resource wrapping a list of reports, which starts empty rather than null until
 * setReports replaces it.
 */
package com.sylelor.wrapper.spring_client.resources;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.ResourceSupport;

public class ReportListResource extends ResourceSupport{

	private List<ReportResource> reports = new ArrayList<>();

	public List<ReportResource> getReports() {
		return reports;
	}

	public void setReports(List<ReportResource> reports) {
		this.reports = reports;
	}
}
