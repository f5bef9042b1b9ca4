package com.ibm.esa.trans;

import com.ibm.esa.command.CommandManager;
import com.ibm.esa.command.TransactionCommand;
import com.ibm.esa.exceptions.ESAException;
import com.ibm.esa.exceptions.FTPException;
import com.ibm.esa.exceptions.FTPGetException;
import com.ibm.esa.exceptions.FTPLoginException;
import com.ibm.esa.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * 
 *  Main entry point. 
 *  Start processing and acts as Hub for parameters/properties
 *  REQUIRES:
 *   	properties file "ESA.ENVARS"
 *		can not perform processing without it
 *
 *  JNI MODE
 *     startProcess()
 *
 * <p> key is the esa parameter name starting with esa.
 * <blockquote>
 * <p><code>
 * key=esa.envars.file    value=environment variables file (ESA.ENVARS)
 * </code></p>
 * </blockquote>
 * </p>
 *
 */
public class TransactionProcessing {
	
	private static final String copyr = 
	    "Licensed Materials - Property of Sample Vendor\n" +
	    "5655-F17\n" +
	    "(c) Copyright Sample Vendor 2001-2004. All rights reserved.\n" +
	    "\n" +
        "US Government Users Restricted Rights - Use,\n" +
        "duplication or disclosure restricted by GSA\n" +
        "ADP Schedule Contract with Sample Vendor.\n";
	
	private static final String pgname = "TransactionProcessing";
	
	public static boolean debug = false; //DEFAULT: false for production	
	public static boolean trace = false; //DEFAULT: false for production
	
	/** 
	 * max rc returned at the end of the processing
	*/
	public static int max_rc=0;
	
	/** parameter hashtable */
	protected static Hashtable parm = null;

	/** response parameter hashtable */
	protected static Hashtable resparm = null;
		
	/** command list*/
	private Vector myclist = null;
	
	/** esa properties */
	protected static Properties esaProp = null;		
	
 	public static Properties sysProp ;
 	
 	private static boolean auth = false;
	
	public TransactionProcessing() {
		max_rc = 0;		
	}
	
	
	/**
	 * <P>Start the processing of extractor on host</P>
	 * @param parms	Parameters for the extractor, parameters are in the form of <key>=<value>.
	 */
	public String[] startProcess(String action, int readParm, String[] parms, boolean debug_parm) throws Exception {
		
		String mname = "startProcess";
		String clientversion = null;
		
		try {
			//reset debug, trace and access mode; this request's envars set them again
			debug = debug_parm;
			trace = false;
			auth = false;
			// max_rc is static and shared by every call in this JVM, so each request must start
			// again from 0.
			max_rc=0;
			// init or reset results hashtable
			if (resparm == null) {
				resparm = new Hashtable();
			} else {
				// resparm is static and reused, so entries left from the previous request are
				// dropped before this one fills it.
				resparm.clear();
			}
			
			// Must run before getESAProperties, which takes the envars file path from the
			// esa.envars.file parameter; any failure here or there returns rc 8 through the catch
			// below.
			updateParmHashTable(parms, readParm);			
			getESAProperties();
			//check if debug is enabled
			if (getPropertyValue("ibmhes.debug").toUpperCase().equals("TRUE") |
				getPropertyValue("ibmhes.trace").toUpperCase().equals("TRUE")) {
					debug=true;
			}
			
			//check if security acccess mode is enabled
			if (getPropertyValue("ibmhes.access.mode").toUpperCase().equals("AUTH")) {
					auth=true;
			}
	
			if (getPropertyValue("ibmhes.trace").toUpperCase().equals("TRUE")) {
					trace=true;
			}	
			
			//set log file for debug
			if (debug) {
				// One log per action, e.g. action PING gives esa.ping.debug.out under the
				// ibmhes.log directory; the old file is removed so each run starts a fresh log.
				String logfile = System.getProperty("ibmhes.log")+File.separator+"esa."+action.toLowerCase()+".debug.out";
				Utility.fileRemove(logfile);
				Utility.startLog(logfile);
			}
			
			Utility.DEBUG(pgname, mname, "begin..");
			this.printProductVersion();
			System.out.println("Java Version  : "+System.getProperty("java.version"));
			System.out.println("Java VM Info  : "+System.getProperty("java.vm.info"));
			System.out.println("Java Classpath: "+System.getProperty("java.class.path"));
			System.out.println("Java Libpath  : "+System.getProperty("java.library.path"));
			System.out.println("OS Level      : "+System.getProperty("os.name")+" "+System.getProperty("os.version"));
	
	
			if (trace) {
				Utility.DEBUG(pgname, mname, "trace mode is ON");
				trace=true;
				//print parameter keys and values
				Enumeration parmenum = esaProp.keys();
				while(parmenum.hasMoreElements()) {
					String key = (String)parmenum.nextElement();
					// The whole envars file is dumped in trace mode except the access code and, as
					// getPropertyValue does, the values of keys ending in "password".
					if (!key.equals("esa.access.code") && !key.endsWith("password")) {// avoid printing out the access code
						String value = (String)esaProp.get(key);
						Utility.DEBUG(pgname, mname, key+"["+value+"]");
					}	
				}			
			}
		} catch (Exception e) {
			// Setup failed, so no command is run; the caller gets rc 8 and the exception message
			// in the response array.
			Utility.LOG(System.out, "[ERR0001]FAILED TO READ ENVARS ESA PROPERTIES FILE",e);
			max_rc = 8;	
			setESARC(max_rc, e);
			String[] resp = getResParms();
			return resp;
			
		}
		//this is the default client version:
		clientversion = System.getProperty("ibmhes.client.version", CONSTANT.ESA_VERSION_DEFAULT);		
		
		parm.put("esa.client.version", clientversion);
		
		if (myclist == null) {
			myclist = new Vector();			
		}	else {
			myclist.clear();
		}
		
		// set current directory to ESA data directory
		System.setProperty("user.dir", getPropertyValue("ibmhes.data"));
			
		// The command list holds just the action name.
		myclist.addElement(action);
		
		// instantiate a  Transaction command and pass parameters to it
		TransactionCommand tc = new TransactionCommand(myclist);
	
		// The command gets its own copy of the flags as they stand now.
		tc.debug = debug;
		tc.trace = trace;
		
		// instantiate a command manager
		CommandManager cm = new CommandManager(tc);
	
		try {
			//ESARC initial
			setESARC(max_rc, "Started Procesing");
							
			// The outcome is decided by the value max_rc holds once the commands return.
			cm.runCommands();
			
			// On success the text becomes OK and replaces the "Started Procesing" text set before
			// the run.
			if (max_rc == 0) {
				// verify if esa.return.code
				// is returned in resparm
				if (!resparm.containsKey("esa.return.code")) {
					setESARC("0", "OK");
				} else {
					setESARC(max_rc, "OK");
				}	
			} else {
				//all other rc's are FAILED
				setESARC(max_rc, "Error occured during the processing the request");
				
			}

		} catch (FTPGetException e) {
			Utility.DEBUG(pgname, mname, "Reponse file unavailable");
			// A missing response file is only a warning (rc 4). Every other failure gives rc 8. In
			// each catch, rc is only raised, never lowered.
			if (max_rc < 4) {
				max_rc = 4;
			}
			setESARC(max_rc, e);
			
		} catch (FTPLoginException e) {
			Utility.LOG(System.out, "[ERR0002]FTP ERROR, FAIL TO LOGON TO HMC: "+e.getMessage(),e);
			if (max_rc < 8) {
				max_rc = 8;
			}
			setESARC(max_rc, e);
		} catch (FTPException e) {
			Utility.LOG(System.out, "[ERR0002]FTP ERROR, FAILED TO SEND TRANSACTION: "+e.getMessage(),e);
			if (max_rc < 8) {
				max_rc = 8;
			}
			setESARC(max_rc, e);
		} catch (ESAException e) {
			Utility.LOG(System.out, e.getMessage(),e);
			if (max_rc < 8) {
				max_rc = 8;
			}
			setESARC(max_rc, e);
		} catch (Exception e) {
			Utility.LOG(System.out,"[ERR0004]FAILED TO PROCESS ACTION:"+action+"-"+e.getMessage(),e);
			//Error occured:
			if (max_rc < 8) {
				max_rc = 8;
			}
			setESARC(max_rc, e);
			
		} 
		
		//return call parameters
		String[] resp = getResParms();
			
		Utility.DEBUG(pgname, mname, "end with rc("+max_rc+")");		
		
		return resp;
		
	}
	
	/**
	 * Reads only the first readParm entries of parms. Later entries are ignored, and a readParm
	 * larger than parms.length throws. A duplicate key keeps its last value.
	 */
	private void updateParmHashTable(String[] parms, int readParm) {
		
		String mname = "updateParmHashTable";
		
		// parm Hashtable is not emoty so clear out previous parameters
		// it is a work area so no theoritical benenfits in retaining
		// previous 
		// NOTE: re-entry code
		if (parm==null) {
			parm = new Hashtable(parms.length);
		} else {
			//availabe for re-entre
			parm.clear();
		}

		// only read out "readParm" parms 
		// there may be more input parms (not real) which form
		// part of the complete array
		for(int i=0;i<readParm;i++) {	
			String value = Utility.getParmValue(parms[i]);		
			String key = Utility.getParmKey(parms[i]);		
			parm.put(key, value);	
		}	
		//print parameter keys and values
		Enumeration parmenum = parm.keys();
		while(parmenum.hasMoreElements()) {
			String key = (String)parmenum.nextElement();
			String value = (String)parm.get(key);
			if (trace ) {
				Utility.DEBUG(pgname, mname, key+"["+value+"]");
			}
		}	
	}
	
	private String[] getResParms() {
		
		String mname = "getResParms";
		// Fixed layout of 20 slots. Slot 0 holds the entry count plus ";", and slots 1..n hold
		// key=value, e.g. 2 entries give "2;", "a=x", "b=y", then null. More than 19 entries
		// overflow the array. Entry order follows Hashtable enumeration, not insertion.
		String[] parms = new String[20];
		Enumeration parmenum = resparm.keys();
		int i=0;
		parms[0] = Integer.toString(resparm.size())+";";
		if (debug) {
			Utility.DEBUG(pgname, mname, parms[i]);
		}
		while(parmenum.hasMoreElements()) {
			i++;
			String key = (String)parmenum.nextElement();
			String value = (String)resparm.get(key);
			parms[i] = key+"="+value;
			
			if (debug) {
				Utility.DEBUG(pgname, mname, i+parms[i]);			
			}
		}		
	
		return parms;
	}
	
	
	/**
	 * Read ESA.ENVARS file into an java property file
	 * parameters:
	 * 		esa.envars.file
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void getESAProperties() throws FileNotFoundException, IOException {
		
		String mname = "getESAProperties";
		// The properties are replaced on every call. Nothing from a previous envars file survives.
		esaProp = new Properties();

	    FileInputStream inProp = new FileInputStream((String)parm.get("esa.envars.file"));

		//load properties
	    try {
	        esaProp.load(inProp);
	    } finally {
	        // The stream is closed even when load throws.
	        inProp.close();
	    }
	}
	
	/** 
	 * <P>GET ESA PROPS FOR PROCESSING</P>
	 * 
	 * <P>REQUIRED: parameters in ESA.envars file
	 *
	 * @return property value, or an empty string if the key is not found
	 */
	public static String getPropertyValue(String key) {
		
		String mname = "getPropertyValue";
		String value = "";

		// Precondition: getESAProperties has already run, or esaProp is null here.
		if (esaProp.containsKey(key)) {
			value = (String)esaProp.get(key);			
			// Values of keys ending in "password" are never traced. Missing ibmhes.http and
			// ibmhes.socks keys are not reported as not found.
			if (trace&&(!key.endsWith("password"))) {
				Utility.DEBUG(pgname, mname, key+"="+value);			
			}			
		} else  {
			if (trace&&(!key.startsWith("ibmhes.http"))&&(!key.startsWith("ibmhes.socks"))) {
				Utility.DEBUG(pgname, mname, key+":PARM KEY NOT FOUND");
			}
		}
		return value;	
	}

	/**
	 * Return parameter value for a particular key (parm name)
	 * 
	 * @param key
	 *            Key value.
	 * @return parameter value for a particular key. If a parameter is not found, an empty string is returned.
	 */
	public static String getParmValue(String key) {
		String mname = "getParmValue";
		String value = "";
		if (parm.containsKey(key)) {
			value = (String)parm.get(key);
			if (trace) {
				// The access code is traced only when the access mode is AUTH.
				if (key.equals("esa.access.code")) {
					if (auth) {
					    Utility.DEBUG(pgname, mname, key+"="+value);
					}
				} else {
				//print out key:value pair for  debugging
				    Utility.DEBUG(pgname, mname, key+"="+value);
				}
			}
		} else {
			if (trace) {
				//print out ERROR
			    	Utility.DEBUG(pgname, mname, key+":PARM KEY NOT FOUND");
			}
		}
		return value;
	}
	
	/**
	 * Set a value for the parameter (key).
	 * 
	 * @param key
	 *            Key value.
	 * @param value
	 *            Value to be used.
	 * @see #getParmValue
	 */
	public static void setParmValue(String key, String value) {
		String mname = "setParmValue";
		parm.put(key, value);		
		if (trace) { 
		  Utility.DEBUG(pgname, mname, key+"="+value);
		}
	}
	
	/**
	 * SET default ESA RC in case of Exception
	 *	parameters:
	 *	esa.return.code
	*/
	protected static void setESARC(int rc, Exception e) {
		setResParmValue("esa.return.code", Integer.toString(rc));
		//ONLY THE MESSAGE set on the resp parms; an exception without one gives its name
		setResParmValue("esa.return.text", e.getMessage() != null ? e.getMessage() : e.toString());
	}
	
	/**
	 * SET default ESA RC
	 * 	parameters:
	 * 		esa.return.code
	*/
	protected static void setESARC(String rc, String rt) {
		setResParmValue("esa.return.code", rc);
		setResParmValue("esa.return.text", rt);
	}
	
	/**
	 * SET default ESA RC
	 * 	parameters:
	 * 		esa.return.code
	*/
	protected static void setESARC(int rc, String rt) {
		setResParmValue("esa.return.code", Integer.toString(rc));
		setResParmValue("esa.return.text", rt);
	}

	/**
	 * Set a value for the response parameter (key).
	 * 	
	 * @param key
	 *            Key value.
	 * @param value
	 *            Value to be used.
 	 * @see #getResParmValue
	 */
	public static void setResParmValue(String key, String value) {
		String mname = "setResParmValue";
		resparm.put(key, value);		
		if (trace) {
		  Utility.DEBUG(pgname, mname, key+"="+value);
		}
	}
	
	/**
	 * Return response parameter value for a particular key (parm name)
	 * @param key
	 *            Key value.
 	 * @return response parameter value for a particular key. If a parameter is not found, an empty string is returned.
	 */
	public static String getResParmValue(String key) {
		String mname = "getResParmValue";
		String value = "";
		if (resparm.containsKey(key)) {
			value = (String)resparm.get(key);
			if (trace) { 
				//print out key:value pair for  debugging
				Utility.DEBUG(pgname, mname, key+"="+value);
			}
		} else {
			if (trace) {
				//print out ERROR
			    Utility.DEBUG(pgname, mname, key+":RES PARM KEY NOT FOUND");
			}
		}
		return value;
	}
	
	/**
	 * Return transaction type
	 * @param dt Data type
	 * @param ct Collection type.
	 * @return Transaction type object
	 */
	public static Transaction getTransactionType(String dt, String ct) throws Exception {
		
		String mname = "getTrasactionType";
		if (debug) {
			Utility.DEBUG(pgname, mname, "getTransactionType for:"+dt+"-"+ct);
		}
		Transaction tr = null;
		// Type names are matched case-sensitively. An unknown ENROLL or HIPER collection type
		// returns null without an error. An unknown EXTERNAL collection type or an unknown data
		// type throws ESAException.
		if (dt.equals("VERIFY")) {
			
			tr = new VerifyTransaction();
			
		} else if (dt.equals("PING")) {				
				tr = new PingTransaction();		
		} else if (dt.equals("SOFTBEAT")) {				
				tr = new SoftBeatTransaction();		
		} else if (dt.equals("ENROLL")) {				
			if ((ct.equals("INITIAL"))||(ct.equals("HARDWARE"))) {		
					tr = new EnrollmentTransaction();		
			} else if (ct.equals("UPDATE")) {				
				tr = new EnrollmentUpdateTransaction();				
			} else if (ct.equals("ACRENEW")) {
				tr = new AccessRenewTransaction();
			}
		} else if (dt.equals("PM390")) {
			tr = new PM390Transaction();		
		} else if (dt.equals("HARDWARE")) {				
			tr = new HW390Transaction();		
		} else if (dt.equals("SOFTWARE")) {				
			tr = new SoftwareTransaction();	
		} else if (dt.equals("HIPER")) {	
			if (ct.equals("LICENSE")) {		
					tr = new HiperEntitlementTransaction();		
			} else if (ct.equals("REPORT")) {				
				tr = new HiperReportTransaction();				
			} 
		} else if (dt.equals("EXTERNAL")) {	
			if (ct.equals("SYSCONF")) {		
					tr = new SysconfTransaction();		
			} else {
				String msg = "[ERR0008] Not supported Collection Type: Failed";
				Utility.LOG(System.out, msg);
           	    throw new ESAException(msg);	
			}
		} else {
			String msg = "[ERR0007] Not supported Data Type: Failed";
			Utility.LOG(System.out, msg);
            throw new ESAException(msg);																					
		} 
				  
		return tr;
	
	}
	
	
	/*
	 * Print the package name, title, vendor and version.
	 */
	public void printProductVersion() {
		// The implementation title, vendor and version come from the jar manifest and print as
		// null when it lacks them.
		Package pkg = Package.getPackage("com.ibm.esa.trans");
		System.out.println ("Package name: " + pkg.getName());
	      System.out.println ("Title:   " + pkg.getImplementationTitle());
	      System.out.println ("Vendor:  " + pkg.getImplementationVendor());
	      System.out.println ("Version: " + pkg.getImplementationVersion());		
	}
	

	
}
