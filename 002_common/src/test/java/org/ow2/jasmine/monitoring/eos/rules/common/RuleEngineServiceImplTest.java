/*
 * Tests RuleEngineServiceImpl against the in-memory manager factory, which keeps one manager per
 * engine name. JUnit builds a new test instance, and so a new service and factory, for every test.
 * Each test therefore starts with engine E stopped and holding no packages. saved stores a package
 * with a condition and returns the original object, so tests can compare it with what the engine
 * kept.
 */
package org.ow2.jasmine.monitoring.eos.rules.common;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.ow2.jasmine.rules.manager.model.IRulePackage;
import org.ow2.jasmine.rules.manager.model.textual.ITextualRulePackage;
import org.ow2.jasmine.rules.manager.model.visual.IVisualRulePackage;
import org.ow2.jasmine.rules.manager.model.visual.LogicalExpression;
import org.ow2.jasmine.rules.manager.model.visual.Rule;
import org.ow2.jasmine.rules.manager.model.visual.VisualRulePackage;
import org.ow2.jasmine.rules.manager.service.InMemoryDroolsManagerFactory;
import org.w3c.dom.Element;

public class RuleEngineServiceImplTest {

	private static final String E = "engine";

	private final RuleEngineServiceImpl service = new RuleEngineServiceImpl();

	{
		// An instance initializer, so each test instance gets its own factory.
		service.managerFactory = new InMemoryDroolsManagerFactory();
	}

	/**
	 * A visual package marked as textual. The in-memory manager skips checking textual packages,
	 * and the test expects the service to store such a package unchanged.
	 */
	static class TextualRulePackage extends VisualRulePackage implements ITextualRulePackage {
	}

	/** One rule, whose condition is an "and" holding an "or", or none. */
	private static VisualRulePackage visualPackage(String systemName, boolean withCondition) {
		VisualRulePackage rulePackage = new VisualRulePackage();
		rulePackage.setSystemName(systemName);
		Rule rule = new Rule();
		if (withCondition) {
			LogicalExpression or = new LogicalExpression();
			// Only the inner expression gets an operator, so after a rebuild it can be recognised
			// by the value "or". The outer "and" keeps a null operator.
			or.setOperator("or");
			LogicalExpression and = new LogicalExpression();
			and.getOperands().add(or);
			rule.getLHS().add(and);
		}
		rulePackage.getRules().add(rule);
		return rulePackage;
	}

	private VisualRulePackage saved(String systemName) throws Exception {
		VisualRulePackage rulePackage = visualPackage(systemName, true);
		service.saveRulePackage(rulePackage, E);
		return rulePackage;
	}

	private static LogicalExpression condition(IRulePackage rulePackage) {
		// Assumes a visual package whose first rule has at least one condition element, and that
		// element a LogicalExpression; other packages fail the casts.
		return (LogicalExpression) ((IVisualRulePackage) rulePackage).getRules().get(0).getLHS().get(0);
	}

	@Test
	public void start() throws Exception {
		service.start(E);
		assertEquals("RUNNING", service.getRuleEngineStatus(E).engineStatus);
	}

	@Test
	public void stop() throws Exception {
		service.start(E);
		service.stop(E);
		assertEquals("STOPPED", service.getRuleEngineStatus(E).engineStatus);
	}

	@Test
	public void statusNamesDeployedPackagesOnlyWhileRunning() throws Exception {
		saved("a.one");
		saved("a.two");
		RuleEngineStatus stopped = service.getRuleEngineStatus(E);
		assertEquals(E, stopped.ruleEngineName);
		assertEquals(0, stopped.nbDeployedPackages);
		// Two packages are saved, yet a stopped engine reports 0 and null.
		assertNull(stopped.deployedPackages);

		service.start(E);
		RuleEngineStatus running = service.getRuleEngineStatus(E);
		assertEquals(2, running.nbDeployedPackages);
		// Names are joined with ", " in save order; the in-memory manager keeps insertion order.
		assertEquals("a.one, a.two", running.deployedPackages);
	}

	@Test
	public void listsPackagesAndGetsOneBySystemName() throws Exception {
		saved("a.one");
		saved("a.two");
		assertEquals(2, service.getRulePackages(E).size());
		assertEquals("a.two", service.getRulePackage("a.two", E).getSystemName());
	}

	@Test
	public void deletesPackage() throws Exception {
		saved("a.one");
		// A new object with the same system name is passed, so deletion is expected to go by name,
		// not identity.
		service.deleteRulePackage(visualPackage("a.one", true), E);
		assertTrue(service.getRulePackages(E).isEmpty());
	}

	@Test
	public void saveRebuildsVisualPackagesAndPassesTextualOnes() throws Exception {
		VisualRulePackage visual = saved("a.visual");
		IRulePackage stored = service.getRulePackage("a.visual", E);
		// The stored package, its condition and that condition's inner operand must all be new
		// objects, while the operator value "or" survives the copy.
		assertNotSame(visual, stored);
		assertNotSame(condition(visual), condition(stored));
		LogicalExpression or = (LogicalExpression) condition(stored).getOperands().get(0);
		assertNotSame(condition(visual).getOperands().get(0), or);
		assertEquals("or", or.getOperator());

		TextualRulePackage textual = new TextualRulePackage();
		textual.setSystemName("a.textual");
		assertTrue(service.saveRulePackage(textual, E).getErrors().isEmpty());
		// A textual package, by contrast, must be stored as the very same object.
		assertSame(textual, service.getRulePackage("a.textual", E));
	}

	@Test
	public void compileReturnsErrors() throws Exception {
		// A package whose only rule has no condition gives exactly one compilation error.
		assertEquals(1, service.compileRulePackage(visualPackage("a.one", false), E).size());
	}

	@Test
	public void checksNameAvailability() throws Exception {
		// The name is free before the package is saved and taken after.
		assertTrue(service.checkNameAvailability("a.one", E));
		saved("a.one");
		assertFalse(service.checkNameAvailability("a.one", E));
	}

	@Test
	public void exportsOnePackageAsXmlAndSeveralAsZip() throws Exception {
		Element xml = service.exportRulePackagesAsXML(Arrays.asList(saved("a.one")), E).getDocumentElement();
		// For "a.one", the file name must start with "one_" and end with ".xml".
		assertTrue(xml.getAttribute("name").matches("one_.*\\.xml"));
		// size is the file length divided by 1024 with integer division, so a 1500-byte file gives
		// "1" and a 900-byte file gives "0".
		assertEquals(String.valueOf(new File(xml.getTextContent()).length() / 1024), xml.getAttribute("size"));

		// "a.one" is saved again as a new object. Two packages must export to a single zip file
		// with two entries.
		Element zip = service.exportRulePackagesAsXML(Arrays.asList(saved("a.one"), saved("a.two")), E).getDocumentElement();
		assertTrue(zip.getAttribute("name").endsWith(".zip"));
		try (ZipFile zipFile = new ZipFile(zip.getTextContent())) {
			assertEquals(2, zipFile.size());
		}
	}

	@Test
	public void importsAnExportedPackage() throws Exception {
		Element file = service.exportRulePackagesAsXML(Arrays.asList(saved("a.one")), E).getDocumentElement();
		// The exported file's path feeds straight back into import, and the system name and inner
		// operator must come back intact.
		IRulePackage imported = service.importRulePackageFromXML(file.getTextContent(), E);
		assertEquals("a.one", imported.getSystemName());
		assertEquals("or", ((LogicalExpression) condition(imported).getOperands().get(0)).getOperator());
	}

	@Test
	public void unreachableManagerIsReported() {
		// A factory that throws on every lookup stands for a manager that cannot be reached. start
		// must report this as an Exception with exactly this message.
		service.managerFactory = name -> {
			throw new IllegalStateException();
		};
		try {
			service.start(E);
			fail();
		} catch (Exception e) {
			assertEquals("Could not connect to the rule engine manager", e.getMessage());
		}
	}

}
