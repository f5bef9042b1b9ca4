/*
 * Reads command-line flags, loads the named properties parm file, and hands the requested action
 * and the parameters to TransactionProcessing.startProcess. main scans argv for -action, -pfile,
 * -d and -h. getInputProperties then fills the shared Properties object and turns each entry into
 * one "key=value" string. main takes its parameter count from the size of that same Properties
 * object. Any failure while loading or processing is logged, and the program exits with status 1.
 */
package com.ibm.esa.test;

import com.ibm.esa.trans.TransactionProcessing;
import com.ibm.esa.util.Utility;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
* Command line driver that reads a properties parm file and starts
*    transaction processing for the requested action.
*/
public class TransactionRequest
{
  private static final String pgname = "TransactionRequest";
  private static final String delimiter = "=";

  private static boolean debug = false;

  private static final String copyr =
      "Licensed Materials - Property of IBM\n" +
      "5655-F17\n" +
      "(c) Copyright IBM Corp. 2001-2004. All rights reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use,\n" +
      "duplication or disclosure restricted by GSA\n" +
      "ADP Schedule Contract with IBM Corp.\n";

	public static void main(String[] argv)
	{
    // Set to appProps.size() once the file is loaded; this matches how many leading slots of parms
    // getInputProperties filled.
    int readParm=0;
    String mname = "main";
    String action = null;
    String pfile = null;

    // Replaced by the array that getInputProperties returns, so this first allocation only holds a
    // value until then.
    String[] parms = new String[20];
    Properties appProps = new Properties();

		for (int i = 0; i < argv.length; ++i)
		{
			String arg = argv[i];

			if (arg.equals("-action"))
			{
				// A flag given as the last argument has no value after it, so the run stops with
				// status 1 instead of reading past the end of argv.
				if (i == (argv.length -1))
				{
					System.err.println("error: missing action keyword");
					System.exit(1);
				}
				// The pre-increment consumes the value, so the loop never checks it as a flag;
				// "-action Build" sets action to "Build" and resumes at the argument after it.
				action = argv[++i];
			}
			if (arg.equals("-pfile"))
			{
				if (i == (argv.length -1))
				{
					System.err.println("error: missing parms file name");
					System.exit(1);
				}
				pfile = argv[++i];
			}
			else if (arg.equals("-d"))
			{
				debug = true;
			}

      else if (arg.equals("-h"))
      {
        printUsage();
        System.exit(1);
      }
    }

    try{
      // If -pfile was never given, pfile is null and the FileInputStream constructor throws; the
      // catch below reports that as ERR0001.
      parms = getInputProperties(appProps, pfile);
    } catch (Exception e){
      Utility.LOG(System.out, "[ERR0001]FAILED TO READ INPUT PROPERTIES FILE", e);
      System.exit(1);
    }
    readParm = appProps.size();

    if (debug) {
		Utility.DEBUG(pgname, mname, "begin..");
		Utility.DEBUG(pgname, mname, "reqested action:"+action);

		Utility.DEBUG(pgname, mname, "List all input ["+readParm+"] parms:");
    for (int i = 0; i < readParm; i++){
			Utility.DEBUG(pgname, mname, i+"-parm["+parms[i]+"]");
    }
    }

    try{

      // The parm file must define esa.debug.log, because System.setProperty throws on a null
      // value; that failure ends up in the ERR0002 catch.
      System.setProperty("ibmhes.log",appProps.getProperty("esa.debug.log"));

      TransactionProcessing trans = new TransactionProcessing();
      // The flag is both set on the instance and passed as an argument, so either route sees the
      // same setting.
      trans.debug = debug;
      trans.startProcess(action, readParm, parms, debug);

      Utility.DEBUG(pgname, mname, "Transaction processing finished");

    } catch (Exception e){
      Utility.LOG(System.out, "[ERR0002]FAILED TO PROCESS TRANSACTION", e);
      System.exit(1);
    }

	}


    /*
     * private helper method to get value from properties file specified
     */
    private static String[] getInputProperties(Properties appProps, String pfile) throws Exception {
      String mname = "getIpnputProperties";
      String key;
      String value;

      String[] parms = new String[20];

      // The stream is opened and closed here so that appProps.load reads the whole file before the
      // keys are enumerated.
      FileInputStream in = new FileInputStream(pfile);
  		appProps.load(in);
      in.close();

      // Properties is hash-based, so keys come back in hash order rather than file order, and
      // parms follows that order.
      Enumeration parmenum = appProps.keys();
      int i = 0;
      while (parmenum.hasMoreElements()){
        key = (String) parmenum.nextElement();
        value = (String) appProps.get(key);
        if (debug) Utility.DEBUG(pgname, mname, key+"["+value+"]");
        // For example, key esa.data.type with value ENROLL is stored as "esa.data.type=ENROLL".
        parms[i] = key+delimiter+value;
        i++;
      }
      return parms;
    }

    // help
		private static void printUsage()
		{
      System.err.println("usage: java com.ibm.esa.trans.TransactionRequest (options)..");
			System.err.println();
			System.err.println("options:");
			System.err.println("  -action  Specify Build/Send/Receive");
			System.err.println("  -pfile   property input parm file");
			System.err.println("  -d       Truns debug option to ON.");
			System.err.println("  -h       This help screen.");
		}
}
