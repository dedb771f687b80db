/*
 * Declares the operations a rule engine back end offers, each aimed at one engine chosen by its
 * name: starting and stopping it, reading its status, and listing, fetching, saving, deleting,
 * compiling, exporting and importing its rule packages.
 */
package org.ow2.jasmine.monitoring.eos.rules.common;

import java.util.List;

import org.ow2.jasmine.rules.manager.model.IRulePackage;
import org.ow2.jasmine.rules.manager.service.RulePackageCompilationError;
import org.ow2.jasmine.rules.manager.service.RulePackageSaveReport;
import org.w3c.dom.Document;

public interface RuleEngineService {

  void start(String engineName) throws Exception;

  void stop(String engineName) throws Exception;

  RuleEngineStatus getRuleEngineStatus(String engineName) throws Exception;

  List<IRulePackage> getRulePackages(String engineName) throws Exception;

  IRulePackage getRulePackage(String name, String engineName) throws Exception;

  RulePackageSaveReport saveRulePackage(IRulePackage rulePackage, String engineName) throws Exception;

  void deleteRulePackage(IRulePackage rulePackage, String engineName) throws Exception;

  /**
   * Compilation problems come back as a list of error objects rather than as a thrown exception.
   */
  List<RulePackageCompilationError> compileRulePackage(IRulePackage rulePackage, String engineName) throws Exception;

  Boolean checkNameAvailability(String name, String engineName) throws Exception;

  /**
   * Builds one W3C DOM Document covering every package in the given list.
   */
  Document exportRulePackagesAsXML(List<IRulePackage> rulePackages, String engineName) throws Exception;

  /**
   * Reads a single package from the XML file at the given path.
   */
  IRulePackage importRulePackageFromXML(String filePath, String engineName) throws Exception;

}
