/*
 * Status of one engine; while stopped, the count is 0 and the name list null.
 */
package org.ow2.jasmine.monitoring.eos.rules.common;

public class RuleEngineStatus {

	public String ruleEngineName;

	public String engineStatus;

	public int nbDeployedPackages;

	public String deployedPackages;

}
