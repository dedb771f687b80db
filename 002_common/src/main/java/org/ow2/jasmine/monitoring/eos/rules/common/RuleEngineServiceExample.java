/*
 * Walks one rule engine through the service's operations in order. It starts the engine; for each
 * file it imports, compiles, checks the name and saves the package; it lists and refetches the
 * stored packages and prints the status. It then exports them all, deletes the first and stops the
 * engine.
 */
package org.ow2.jasmine.monitoring.eos.rules.common;

import java.util.List;

import org.ow2.jasmine.rules.manager.model.IRulePackage;
import org.ow2.jasmine.rules.manager.service.InMemoryDroolsManagerFactory;
import org.w3c.dom.Element;

/**
 * Does the host's part: creates the service and injects the rule manager factory.
 * Arguments: an engine name, then one or more rule package XML files.
 */
public class RuleEngineServiceExample {

	public static void main(String[] args) throws Exception {
		RuleEngineServiceImpl service = new RuleEngineServiceImpl();
		// The in-memory factory keeps each engine's packages only for as long as this process
		// runs.
		service.managerFactory = new InMemoryDroolsManagerFactory();
		String engine = args[0];

		service.start(engine);
		for (int i = 1; i < args.length; i++) {
			IRulePackage rulePackage = service.importRulePackageFromXML(args[i], engine);
			String name = rulePackage.getSystemName();
			System.out.println("Imported " + name + " from " + args[i]);
			System.out.println("Compilation errors: " + service.compileRulePackage(rulePackage, engine));
			// Asked after compiling and before saving, so it prints true the first time a name is
			// seen. A file repeated among the arguments prints false on its second round.
			System.out.println("Name " + name + " free: " + service.checkNameAvailability(name, engine));
			System.out.println("Saved, errors: " + service.saveRulePackage(rulePackage, engine).getErrors());
		}

		List<IRulePackage> rulePackages = service.getRulePackages(engine);
		for (IRulePackage rulePackage : rulePackages) {
			// Refetched by system name, so what is printed is the package the engine stored, not
			// the imported object.
			IRulePackage found = service.getRulePackage(rulePackage.getSystemName(), engine);
			System.out.println("Package " + found.getSystemName() + ": " + found.getDisplayName());
		}

		RuleEngineStatus status = service.getRuleEngineStatus(engine);
		System.out.println("Engine " + status.ruleEngineName + " " + status.engineStatus + ", "
				+ status.nbDeployedPackages + " deployed: " + status.deployedPackages);

		// The root element's text is the export file's path, and its size attribute is in whole
		// kilobytes. Several packages go into one zip file.
		Element file = service.exportRulePackagesAsXML(rulePackages, engine).getDocumentElement();
		System.out.println("Exported to " + file.getTextContent() + " (" + file.getAttribute("size") + " KB)");

		// Needs at least one saved package, so at least one file argument.
		service.deleteRulePackage(rulePackages.get(0), engine);
		System.out.println("Deleted " + rulePackages.get(0).getSystemName());

		service.stop(engine);
		// The status is read again after stop to show the stopped state.
		System.out.println("Engine " + engine + " " + service.getRuleEngineStatus(engine).engineStatus);
	}

}
