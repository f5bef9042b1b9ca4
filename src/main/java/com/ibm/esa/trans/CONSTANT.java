/*
 * Holds the shared string constants of the transaction code: parm-file keys, runtime property
 * names, data and collection type names, log file names, HTTP request header lines, and XML root
 * element names. Response parsing compares the response root against the two return root names.
 * Receive processing joins the receive log name onto the log directory. Enrollment parsing stores
 * the returned user ID and password under the enroll keys. Every member is static and final, so
 * the class is only used for its fields.
 */
package com.ibm.esa.trans;

/**
 * Description: Constants used in the SDR program
 */
public class CONSTANT
{
	private static final String copyr =
			"Licensed Materials - Property of IBM\n" +
			"5655-F17\n" +
			"(c) Copyright IBM Corp. 2001-2002. All rights reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use,\n" +
			"duplication or disclosure restricted by GSA\n" +
			"ADP Schedule Contract with IBM Corp.\n";

	  // current version
		public static final String ESA_VERSION_DEFAULT = "5755-F17 V1R2M0";
    /**
     * A Java package name held as plain text.
     */
    public static final String ESA_PACKAGE = "com.ibm.esa.command";
    /**
     * File extensions, written without a leading dot.
     */
    public static final String TRANS_EXT = "xml";
    public static final String ZIP_EXT = "zip";
    public static final String EREP_EXT = "ESA";
    public static final String HTTP_EXT = "http";

    /**
     * Bare file names; receive joins ESA_RECEIVE_LOG onto the ibmhes.log directory with the
     * platform file separator.
     */
    public static final String ESA_RECEIVE_LOG = "esa.receive.log";
  	public static final String ESA_TARNSMIT_LOG = "esa.transmit.log";
  	public static final String ESA_SEND_LOG = "esa.send.log";

    // data types external constants
   	public static final String DT_PM390 = "PM390";
   	/**
   	 * DT_ACRENEW and CT_ACRENEW below hold the same text, "ACRENEW".
   	 */
   	public static final String DT_HARDWARE = "HARDWARE";
   	public static final String DT_VERIFY = "VERIFY";
   	public static final String DT_SOFTWARE = "SOFTWARE";
   	public static final String DT_ENROLLMENT = "ENROLL";
   	public static final String DT_ACRENEW = "ACRENEW";
   	public static final String DT_HIPER = "HIPER";
   	public static final String DT_PING = "PING";
   	public static final String DT_SOFTBEAT = "SOFTBEAT";
   	public static final String DT_EXTERNAL = "EXTERNAL";

   	// collection type
   	public static final String CT_INITIAL = "INITIAL";
    public static final String CT_REFRESH = "REFRESH";
   	public static final String CT_UPDATE = "UPDATE";
   	public static final String CT_DELTA = "DELTA";

   	public static final String CT_ACRENEW = "ACRENEW";
   	public static final String CT_HARDWARE = "HARDWARE";
	public static final String CT_LICENSE = "LICENSE";


   	// SDR response type
   	public static final String CT_REPORT = "REPORT";
   	public static final String CT_SYSCONF = "SYSCONF";

    // Start of PARMLIB constants
    public static final String PARM_DATA_TYPE   = "esa.data.type";
    /**
     * Keys in the properties parm file; TransactionRequest passes each one on as "key=value", such
     * as "esa.collection.type=INITIAL".
     */
    public static final String PARM_COLLECTION_TYPE   = "esa.collection.type";
    public static final String PARM_COLLECTION_TIME   = "esa.collection.time";
    public static final String PARM_CONNECTION_METHOD   = "esa.connection.method";
    public static final String PARM_COMPANY_NAME   = "esa.company.name";
    public static final String PARM_SYSTEM_ID   = "esa.system.id";
    public static final String PARM_SYSTEM_GROUPID   = "esa.system.groupid";
    public static final String PARM_ACCESS_CODE   = "esa.access.code";
    public static final String PARM_CLIENT_VERSION   = "esa.client.version";
    public static final String PARM_PACKAGE_NUMBER   = "esa.package.number";
    public static final String PARM_ENVARS_FILE   = "esa.envars.file";
    public static final String PARM_CUSTOMER_NUMBER   = "esa.customer.number";
    public static final String PARM_CUSTOMER_EMAIL   = "esa.customer.email";
    public static final String PARM_COUNTRY_CODE   = "esa.country.code";
    public static final String PARM_COUNTRY_CODE_TYPE   = "esa.country.code.type";
    public static final String PARM_SERIAL_NUMBER   = "esa.serial.number";
    public static final String PARM_LPAR_NAME   = "esa.lpar.name";
    public static final String PARM_TRANSACTION_FILE   = "esa.transaction.file";

    // required for FTP send
    public static final String PARM_FTP_LOGON   = "esa.ftp.logon";
    public static final String PARM_FTP_USER   = "esa.ftp.user";
    public static final String PARM_FTP_PASSWORD   = "esa.ftp.password";
    public static final String PARM_FTP_SOURCE   = "esa.ftp.source";
    /**
     * Access-code renewal receive reads its response from a file with this parameter's value as
     * its name, inside the ibmhes.data directory.
     */
    public static final String PARM_FTP_TARGET   = "esa.ftp.target";

    // HTTP return code and text
    public static final String PARM_HTTP_RETURN_CODE = "http.return.code";
    /**
     * These keys share the "http." prefix, which sets them apart from the esa., sdr. and hmc.
     * result keys below.
     */
    public static final String PARM_HTTP_RETURN_TEXT = "http.return.text";
    public static final String PARM_HTTP_RESPONSE_DATE = "http.response.date";

    // ESA return code and test
    public static final String PARM_ESA_RETURN_CODE = "esa.return.code";
    public static final String PARM_ESA_RETURN_TEXT = "esa.return.text";

    // SDR parameters
    public static final String PARM_SDR_RETURN_CODE = "sdr.return.code";
    public static final String PARM_SDR_REASON_CODE = "sdr.reason.code";
    public static final String PARM_SDR_REQUEST_ID = "sdr.request.id";
    public static final String PARM_SDR_REASON_QUALIFIER = "sdr.reason.qualifier";
    public static final String PARM_SDR_RETURN_TEXT = "sdr.return.text";

    // HMC return code and test
    // These will be returned as Response recevie code from HMC
    public static final String PARM_HMC_RETURN_CODE = "hmc.return.code";
    public static final String PARM_HMC_REASON_CODE = "hmc.reason.code";
    public static final String PARM_HMC_RETURN_TEXT = "hmc.return.text";

    // Enrollment result include,
    public static final String SDR_ENROLL_UID = "sdr.enroll.uid";
    /**
     * Enrollment parsing reads the uid and pwd attributes of the first enrollment-output child and
     * stores them under these two keys with setResParmValue.
     */
    public static final String SDR_ENROLL_PWD = "sdr.enroll.pwd";
    public static final String SDR_ENROLL_IBM_SYSTEM_GROUPID = "sdr.enroll.ibm.system.groupid";

    // HIPER returns...
    public static final String HIPER_ENTITLEMENT_STATUS = "hiper.entitlement.status";
    public static final String HIPER_CONTRACT_ENDDATE = "hiper.contract.enddate";

    // Property names
    public static final String PROP_IBMHES_DATA = "ibmhes.data";
    /**
     * Proxy settings come in host, port, user name and password groups of four, one group for HTTP
     * and one for SOCKS.
     */
    public static final String PROP_IBMHES_URL = "ibmhes.url";
    public static final String PROP_IBMHES_JKS = "ibmhes.jks";
    public static final String PROP_IBMHES_HTTP_PROXY_HOST = "ibmhes.http.proxyHost";
    public static final String PROP_IBMHES_HTTP_PROXY_PORT = "ibmhes.http.proxyPort";
    public static final String PROP_IBMHES_HTTP_USERNAME = "ibmhes.http.username";
    public static final String PROP_IBMHES_HTTP_PASSWORD = "ibmhes.http.password";
    public static final String PROP_IBMHES_SOCKS_PROXY_HOST = "ibmhes.socks.proxyHost";
    public static final String PROP_IBMHES_SOCKS_PROXY_PORT = "ibmhes.socks.proxyPort";
    public static final String PROP_IBMHES_SOCKS_USERNAME = "ibmhes.socks.username";
    public static final String PROP_IBMHES_SOCKS_PASSWORD = "ibmhes.socks.password";

    // HTTP request header lines
    public static final String HTTP_HL1	   = "POST /servlet/SDR HTTP/1.0";
    /**
     * These are the fixed lines of an HTTP/1.0 POST request.
     */
    public static final String HTTP_HL2	   = "Content-Type: application/octet-stream";
    public static final String HTTP_HL3	   = "X-XML-Character-Encoding: US-ASCII";
    public static final String HTTP_HL4	   = "X-XML-Document-Name: sessionless-sdr-request-v2";
    /**
     * Ends in a colon and a space, so it is the prefix of a header line rather than a complete
     * line.
     */
    public static final String HTTP_HL5	   = "Content-Length: ";

    public static final String HEADER_ROOT	  = "sessionless-sdr-request-v2";
    /**
     * The DTD file name is the request root name plus ".dtd".
     */
    public static final String HEADER_ROOT_DTD	  = "sessionless-sdr-request-v2.dtd";

    public static final String HMC_HEADER_ROOT	  = "sessionless-hmc-return";
    /**
     * Response parsing compares the root element name against HMC_HEADER_ROOT and SDR_HEADER_ROOT
     * and chooses the matching header parser; any other root name raises ERR0006.
     */
    public static final String SDR_HEADER_ROOT	  = "sessionless-sdr-return-v2";
    // sending system nformation placeholder for JDOM
    public static final String SENDING_SYS_TYPE    = "xxxx";
    public static final String SENDING_SYS_SERIAL  = "yyyyyyyyy";
    public static final String SENDING_SYS_PLATFORM  = "S390HMC";
    public static final String XML_FILE_PLACE_HOLDER = "XML file transaction data place holder";
    /**
     * Wraps the placeholder text in XML comment delimiters, giving "<!--XML file transaction data
     * place holder-->".
     */
    public static final String XML_PLACE_HOLDER = "<!--"+XML_FILE_PLACE_HOLDER+"-->";
    public static final String HMC_LPAR = "0";

    // external data related parms
    public static final String EXTERNAL_DATA = "TRUE";
    public static final String EXTERNAL_PM390_NAME = "PM390-DATA";
    public static final String EXTERNAL_HIPE390_NAME = "HIPE390-DATA";

    public static final String EXTERNAL_OS390_NAME = "S390-inventory-v2";
    /**
     * As with the request root, the DTD name is the inventory name plus ".dtd".
     */
    public static final String EXTERNAL_OS390_DTD_NAME = "S390-inventory-v2.dtd";

    public static final String EXTERNAL_SYSCONF_NAME = "SA390-EXT-SYSCONF";

    public static final String ISO2CH = "ISO2CH";
    public static final String ISO3CH = "ISO3CH";

    // none-delta data compression reason
    public static final String NONEDELTA_REASON = "CUSTOMER-REQUEST";

    /**
     * The only int constant; all others are strings.
     */
    public static final int ERROR_HTTP = 12;


}
