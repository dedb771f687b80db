/*
 * Implements the rule engine service as an iPOJO component that forwards each call to an
 * IDroolsManager, found by engine name through the synchronized, lazily filled cache in
 * getRuleEngineManager. Save, delete, compile and export first pass the package through
 * rebuildPackage, which copies visual packages into fresh model objects. Export writes one XML
 * file per package into a temporary directory, zips them when there is more than one, and returns
 * a DOM document describing the file to download. Import reads a file into a string and lets the
 * manager parse it.
 */
package org.ow2.jasmine.monitoring.eos.rules.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.Requires;
import org.ow2.jasmine.rules.manager.model.IRulePackage;
import org.ow2.jasmine.rules.manager.model.textual.ITextualRulePackage;
import org.ow2.jasmine.rules.manager.model.visual.ILHSElement;
import org.ow2.jasmine.rules.manager.model.visual.IRHSElement;
import org.ow2.jasmine.rules.manager.model.visual.IRule;
import org.ow2.jasmine.rules.manager.model.visual.IVisualRulePackage;
import org.ow2.jasmine.rules.manager.model.visual.LogicalExpression;
import org.ow2.jasmine.rules.manager.model.visual.Rule;
import org.ow2.jasmine.rules.manager.model.visual.VisualRulePackage;
import org.ow2.jasmine.rules.manager.service.IDroolsManager;
import org.ow2.jasmine.rules.manager.service.IDroolsManagerFactory;
import org.ow2.jasmine.rules.manager.service.RulePackageCompilationError;
import org.ow2.jasmine.rules.manager.service.RulePackageSaveReport;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component
@Instantiate
@Provides
public class RuleEngineServiceImpl implements RuleEngineService {
	
	private static final long serialVersionUID = 1943812711958376631L;
	
	/**
	 * Log Jasmine.
	 */
	private static Log logger = LogFactory.getLog(RuleEngineServiceImpl.class);
	
	/**
	 * Ends with a separator so file names can be appended directly; export creates the directory
	 * if it does not exist yet.
	 */
	private
	String tempDir = System.getProperty("java.io.tmpdir") + File.separatorChar + "EoS.temp" + File.separatorChar;
	
	/**
	 * Used both as the BufferedInputStream size and as the chunk size when copying XML files into
	 * the zip.
	 */
	private final static int DEFAULT_BUFFER_SIZE = 2048;
	
	/**
	 * Injected by iPOJO; only consulted the first time a given engine name is requested.
	 */
	@Requires
	IDroolsManagerFactory managerFactory;
	
	/**
	 * Manager per engine name, read and written only inside the synchronized getRuleEngineManager;
	 * entries are never removed.
	 */
	private 
	Map <String, IDroolsManager> droolsManagers;
	
	
	public RuleEngineServiceImpl() {
		this.droolsManagers = new HashMap <String, IDroolsManager> ();
	}
	
	
	@Override
	public void start(String ruleEngineName) throws Exception {
		logger.debug("");
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		ruleEngineManager.start();
	}
	
	
	@Override
	public void stop(String ruleEngineName) throws Exception {
		logger.debug("");
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		ruleEngineManager.stop();
	}
	
	
	@Override
	public RuleEngineStatus getRuleEngineStatus(String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		
		RuleEngineStatus res = new RuleEngineStatus();
		res.ruleEngineName = ruleEngineName;
		res.engineStatus = ruleEngineManager.getState().toString();
		
		// Only RUNNING fills in the package fields; the missing break just falls into default,
		// which does nothing more.
		switch (ruleEngineManager.getState()) {
			case RUNNING: {
				List <String> deployedPackagesNames = ruleEngineManager.getDeployedPackagesNames();
				if (deployedPackagesNames != null) {
					res.nbDeployedPackages = deployedPackagesNames.size();
					// Builds a comma-separated list, e.g. ["a", "b", "c"] gives "a, b, c"; an
					// empty list leaves deployedPackages unset while the count is 0.
					int i = 0;
					Iterator <String> it = deployedPackagesNames.iterator();
					while (it.hasNext()) {
						if (i == 0) {
							res.deployedPackages = it.next();
						} else {
							String nextPackage = ", " + it.next();
							res.deployedPackages = res.deployedPackages.concat(nextPackage);
						}
						i++;
					}
				}
				
			}
			default:
				break;
		}
		
		return res;
	}
	
	
	@Override
	public List <IRulePackage> getRulePackages(String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		// A null array becomes an empty list; otherwise Arrays.asList returns a fixed-size view
		// backed by the array, so callers cannot add or remove.
		IRulePackage[] res = ruleEngineManager.getRulePackages();
		if (res != null) {
			return Arrays.asList(res);
		} else {
			return new ArrayList <IRulePackage> ();
		}
	}
	
	
	@Override
	public IRulePackage getRulePackage(String rulePackageSystemName, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		return ruleEngineManager.getRulePackage(rulePackageSystemName);
	}
	
	
	@Override
	public RulePackageSaveReport saveRulePackage(IRulePackage irp, String ruleEngineName) throws Exception{
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		// If irp is neither textual nor visual, rebuildPackage returns null and that null is what
		// the manager receives.
		return ruleEngineManager.commitRulePackageChanges(rebuildPackage(irp));
	}
	
	
	@Override
	public void deleteRulePackage(IRulePackage irp, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		ruleEngineManager.deleteRulePackage(rebuildPackage(irp));
	}
	
	
	@Override
	public List<RulePackageCompilationError> compileRulePackage(IRulePackage irp, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		return ruleEngineManager.checkCompilation(rebuildPackage(irp));
	}
	

	@Override
	public Boolean checkNameAvailability(String systemName, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		return ruleEngineManager.checkNameAvailability(systemName);
	}
	
	
	@Override
	public Document exportRulePackagesAsXML(List <IRulePackage> rulePackages, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		
		// The mkdirs result is not checked; if creation fails, the FileOutputStream below throws
		// instead.
		File tmpDirFile = new File(tempDir);
		if (!tmpDirFile.exists()) {
			tmpDirFile.mkdirs();
		}
		
		// One timestamp per export, at second resolution, so every file and the zip of a single
		// call share the same suffix.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String date = dateFormat.format(new Date());
		
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document fileToDownloadInfo = docBuilder.newDocument();
		Element fileToDownloadInfoNode = fileToDownloadInfo.createElement("file");
		fileToDownloadInfo.appendChild(fileToDownloadInfoNode);
		
		List <File> files = new ArrayList <File> ();
		for (IRulePackage rulePackage : rulePackages) {
			// Keeps only the part after the last dot, so "org.example.alerts" becomes
			// "alerts_<date>.xml"; with no dot, lastIndexOf gives -1 and the whole name is kept.
			File file = new File(tempDir + rulePackage.getSystemName().substring(rulePackage.getSystemName().lastIndexOf(".") + 1) + "_" + date + ".xml");
			try (FileOutputStream fileOutStream = new FileOutputStream(file)) {
				// getBytes uses the platform default charset.
				fileOutStream.write(ruleEngineManager.exportRulePackageToXML(rebuildPackage(rulePackage)).getBytes());
			}
			
			files.add(file);
		}
		
		// More than one file is zipped, exactly one is returned directly, and none leaves the
		// "file" element without text or attributes.
		if (files.size() > 1) {
			File zipFile = new File(tempDir + "XML_packages_" + date + ".zip");
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(dest));
			// One buffer reused for every entry.
			byte data[] = new byte[DEFAULT_BUFFER_SIZE];
			for (int i = 0; i < files.size(); i++) {
				FileInputStream fi = new FileInputStream(files.get(i));
				origin = new BufferedInputStream(fi, DEFAULT_BUFFER_SIZE);

				ZipEntry entry = new ZipEntry(files.get(i).getName());
				zipOut.putNextEntry(entry);
				int count;

				// read returns -1 at end of file, and a final chunk can be shorter than the
				// buffer, so only count bytes are written.
				while ((count = origin.read(data, 0, DEFAULT_BUFFER_SIZE)) != -1) {
					zipOut.write(data, 0, count);
				}

				// Closes each source file after its entry is copied; the zip stream stays open for
				// the next entry.
				origin.close();
			}

			// Closing finishes the archive, so zipFile.length() below reports the complete size.
			zipOut.close();
			
			fileToDownloadInfoNode.setTextContent(zipFile.getAbsolutePath());
			fileToDownloadInfoNode.setAttribute("name", zipFile.getName());
			// Size in whole kilobytes by integer division: 1500 bytes gives "1", anything under
			// 1024 gives "0".
			fileToDownloadInfoNode.setAttribute("size", String.valueOf(zipFile.length()/1024));
		} else if (!files.isEmpty()) {
			fileToDownloadInfoNode.setTextContent(files.get(0).getAbsolutePath());
			fileToDownloadInfoNode.setAttribute("name", files.get(0).getName());
			fileToDownloadInfoNode.setAttribute("size", String.valueOf(files.get(0).length()/1024));
		}
		
		return fileToDownloadInfo;
	}
	
	
	@Override
	public IRulePackage importRulePackageFromXML(String filePath, String ruleEngineName) throws Exception {
		logger.debug(ruleEngineName);
		
		IDroolsManager ruleEngineManager = getRuleEngineManager(ruleEngineName);
		
		StringBuilder fileContent = new StringBuilder();
		// Reads line by line with the platform default charset and rejoins lines with the system
		// line separator, so the original line endings are normalized.
		try (BufferedReader input =  new BufferedReader(new FileReader(new File(filePath)))) {
			String line = null;
			while ((line = input.readLine()) != null) {
				fileContent.append(line);
				fileContent.append(System.getProperty("line.separator"));
			}
		}
		
		// trim drops the trailing separator added after the last line, plus any leading or
		// trailing whitespace in the file.
		return ruleEngineManager.importRulePackageFromXML(fileContent.toString().trim());
	}
	
	
	
	/**
	 * Synchronized so concurrent first calls cannot both create a manager or touch the HashMap at
	 * once. On factory failure nothing is cached, so the next call tries again; the cause is
	 * wrapped in a connection error.
	 */
	private synchronized IDroolsManager getRuleEngineManager(String ruleEngineName) throws Exception {
		if (! this.droolsManagers.containsKey(ruleEngineName)) {
			try {
				this.droolsManagers.put(ruleEngineName, this.managerFactory.getManager(ruleEngineName));
			} catch (Exception e) {
				throw new Exception("Could not connect to the rule engine manager", e);
			}
		}
		
		return this.droolsManagers.get(ruleEngineName);
	}
	
	
	/**
	 * Copies a visual rule package into fresh model objects; textual packages are returned unchanged.
	 */
	private IRulePackage rebuildPackage(IRulePackage irp) {
		
		// The same instance is returned, with no copy made.
		if (irp instanceof ITextualRulePackage) {
			return irp;
		} else if (irp instanceof IVisualRulePackage) {
			// Scalar properties are copied as they are; every list below is a new ArrayList filled
			// element by element, so the result shares no list instance with the input.
			IVisualRulePackage convertedRP = new VisualRulePackage();
			convertedRP.setDescription(irp.getDescription());
			convertedRP.setDisplayName(irp.getDisplayName());
			convertedRP.setPreviousSystemName(irp.getPreviousSystemName());
			convertedRP.setRuleEngineInstanceName(irp.getRuleEngineInstanceName());
			convertedRP.setState(irp.getState());
			convertedRP.setSystemName(irp.getSystemName());
			
			List <String> convertedImports = new ArrayList <String> ();
			for (String importStatement : ((IVisualRulePackage) irp).getImports()) {
				convertedImports.add(importStatement);
			}
			convertedRP.setImports(convertedImports);
			
			List <IRule> convertedRules = new ArrayList <IRule>();
			for (IRule rule : ((IVisualRulePackage) irp).getRules()) {
				IRule convertedRule = new Rule();
				
				convertedRule.setName(rule.getName());
				
				List <String> convertedVariables = new ArrayList <String>();
				for (String variable : rule.getVariables()) {
					convertedVariables.add(variable);
				}
				convertedRule.setVariables(convertedVariables);
				
				List <ILHSElement > convertedLHS = new ArrayList <ILHSElement> ();
				for (ILHSElement lhsElement : rule.getLHS()) {
					convertedLHS.add(rebuildLHSElement(lhsElement));
				}
				convertedRule.setLHS(convertedLHS);
				
				List <IRHSElement > convertedRHS = new ArrayList <IRHSElement> ();
				for (IRHSElement rhsElement : rule.getRHS()) {
					convertedRHS.add(rebuildRHSElement(rhsElement));
				}
				convertedRule.setRHS(convertedRHS);
				
				convertedRules.add(convertedRule);
			}
			convertedRP.setRules(convertedRules);
			
			return convertedRP;
		}
		
		// Any other package type yields null.
		return null;
	}
	
	
	
	/**
	 * Only LogicalExpression nodes are rebuilt, recursively; for AND(x, OR(y, z)) two new
	 * expressions are created, while x, y and z are the same objects as in the input.
	 */
	private ILHSElement rebuildLHSElement(ILHSElement element) {
		if (element instanceof LogicalExpression) {
			LogicalExpression convertedLogicalExpression = new LogicalExpression();
			
			convertedLogicalExpression.setOperator(((LogicalExpression) element).getOperator());
			
			List <ILHSElement> convertedOperands = new ArrayList <ILHSElement>();
			for (ILHSElement lhsElement : ((LogicalExpression) element).getOperands()) {
				convertedOperands.add(rebuildLHSElement(lhsElement));
			}
			convertedLogicalExpression.setOperands(convertedOperands);
			
			return convertedLogicalExpression;
		}
		
		return element;
	}
	
	
	
	/**
	 * RHS elements are not copied, so rebuilt rules share their RHS objects with the original
	 * package.
	 */
	private IRHSElement rebuildRHSElement(IRHSElement element) {
		return element;
	}
	
}
