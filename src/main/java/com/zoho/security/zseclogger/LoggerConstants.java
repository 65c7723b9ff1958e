/*
 * Holds the fixed names the logger relies on: the handler kinds a logger can be built with, the
 * XML attribute and tag names read while parsing logger metadata, message keys, event names and
 * severity levels. Every enum here except HANDLERS stores its string in a field set by its private
 * constructor and returns it from value(), so callers match on that string rather than on the
 * constant's own name.
 */
package com.zoho.security.zseclogger;

public class LoggerConstants
{
	/**
	 * Name used by the no-argument ZSecLogger.getLogger() together with EVENTANDLOG; since the
	 * manager caches loggers by name, every such call returns the same logger.
	 */
	public static final String DEFAULTLOGGERNAME = "ZSEC_DEFAULT_LOGGER";
	
	/**
	 * ZSecLoggerManager.getHandlers maps EVENTONLY to one event handler, EVENTANDLOG to an app log
	 * handler followed by an event handler, EXCEPTION to an exception handler and PUSHLOG to the
	 * shared central log handler; LOGONLY falls to the default branch and gets only an app log
	 * handler.
	 */
	public enum HANDLERS
	{
		LOGONLY,EVENTONLY,EVENTANDLOG,PUSHLOG,EXCEPTION
	}
	
	/**
	 * Attribute names passed to Element.getAttribute when reading metadata elements; DATATEMPLATE
	 * here is the hyphenated "data-template" attribute, distinct from the TAG.DATATEMPLATE element
	 * name.
	 */
	public enum ATTRIBUTES
	{
		NAME("name"),CATEGORY("category"),METADATA("metadata"),
		DATATEMPLATE("data-template"),SEVERITY("severity"),TYPE("type"),REF("ref"),
		LEVEL("level"),METHOD("method"),CLASS("class"),LOGSERVICE("logservice") ,LOGTYPE("logtype");
		
		/**
		 * Set once by the constructor and never changed afterwards.
		 */
		private String attribute = null;

		private ATTRIBUTES(String name) 
		{
			attribute = name;
		}

		//to return the attribute name
		public String value() 
		{
			return attribute;
		}
	}
	
	/**
	 * Element names searched for while parsing; MetaDataParser appends "s" to the tag it is given
	 * to find the container, so EVENT gives "events" and EXCEPTION gives "exceptions", which match
	 * EVENTS and EXCEPTIONS.
	 */
	public enum TAG
	{
		METADATA("metadata"), EVENTS("events"), COMMONFIELDS("commonfields"),
		FIELD("field"), EVENT("event"), DATATEMPLATES("datatemplates"), DATATEMPLATE("datatemplate"),
		/**
		 * EVENTMETADATA returns "eventsmetadata", with an s that the constant name lacks.
		 */
		LOGGERMETADATA("loggermetadata"), MESSAGE("message"), EVENTMETADATA("eventsmetadata"),
		EXCEPTIONMETADATA("exceptionmetadata"),EXCEPTIONS("exceptions"),EXCEPTION("exception");
		
		private String tagName = null;

		private TAG(String name) 
		{
			tagName = name;
		}

		//to return the tag name
		public String value() 
		{
			return tagName;
		}
	}
	
	/**
	 * Dotted message keys grouped by feature prefix; the string can differ from the constant name
	 * beyond case, for example SEC_INIT_CONFIGURATIONCONTEXTINFO returns the mixed-case
	 * "sec.init.configurationContextInfo" and MAKEDIRECTORY returns "mkdir.appsense".
	 */
	public enum MESSAGE
	{
		APPREGISTER_SUCCESS("appregister.success"), APPREGISTER_INVALIDSTATUSCODE("appregister.invalidstatuscode"),
		APPREGISTER_EXCEPTION("appregister.exception"),APPREGISTER_TIMERTASKINFO("appregister.timertaskinfo"),
		
		AFWRULEFETCH_SUCCESS("afwrulefetch.success"), AFWRULEFETCH_INVALIDSTATUSCODE("afwrulefetch.invalidstatuscode"),
		AFWRULEFETCH_INVALIDSTRUCTURE("afwrulefetch.invalidstructure"), AFWRULEFETCH_EXCEPTION("afwrulefetch.exception"),
		AFWRULEFETCH_XML_SUCCESS("afwrulefetch.xml.success"), AFWRULEFETCH_XML_INVALIDSTRUCTURE("afwrulefetch.xml.invalidstructure"),
		AFWRULEFETCH_XML_EXCEPTION("afwrulefetch.xml.exception"), AFWRULEFETCH_XML_SCHEMAVALIDATIONEXCEPTION("afwrulefetch.xml.schemavalidationexception"),
		AFWRULEFETCH_XML_LOADFAILURE("afwrulefetch.xml.loadfailure"), AFWRULEFETCH_XML_EMPTY("afwrulefetch.xml.empty"),
		AFWRULEFETCH_IAM_EXCEPTION("afwrulefetch.iam.exception"),
		
		CSPLOGAPI_STATUSFETCH_SUCCESS("csplogapi.statusfetch.success"), APPSENSENOTIFICATION_STATUSFETCH_SERVICEMISMATCH("appsensenotification.statusfetch.servicemismatch"),
		CSPLOGAPI_STATUSFETCH_EXCEPTION("csplogapi.statusfetch.exception"), CSPLOGAPI_STATUSFETCH_INVALIDSTATUSCODE("csplogapi.statusfetch.invalidstatuscode"),
		CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS("csplogapi.statusfetch.startup.success"), CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION("csplogapi.statusfetch.startup.exception"),

		AFWRULE_CONVERSION_INVALIDSYNTAX("afwrule.conversion.invalidsyntax"), AFWRULE_CONVERSION_INVALIDOPERATOR("afwrule.conversion.invalidoperator"),
		AFWRULE_CONVERSION_INVALIDCOMPONENT("afwrule.conversion.invalidcomponent"), AFWRULE_CONVERSION_INVALIDDIRECTIVE("afwrule.conversion.invaliddirective"),
		AFWRULE_CONVERSION_EMPTYCOMPONENT("afwrule.conversion.emptycomponent"),
		
		AFWALLOWEDREQ_RULEINFO("afwallowedreq.ruleinfo"), AFWALLOWEDREQ_EXCEPTION("afwallowedreq.exception"),
		AFWALLOWEDREQ_RULEMATCHINFO("afwallowedreq.rulematchinfo"),
		
		SEC_INIT_CONFIGURATIONCONTEXTINFO("sec.init.configurationContextInfo"), 
		
		AFWRULE_UPDATE_EXCEPTION("afwrule.update.exception"), AFWRULE_UPDATE_SUCCESS("afwrule.update.success"),
		
		APPSENSENOTIFICATION_STATUSFETCH_EXCEPTION("appsensenotification.statusfetch.exception"),
		TLS_ERROR_REDIRECTION_SUCCESS("tls.error.redirection.success"),
		
		MAKEDIRECTORY("mkdir.appsense"),IO_EX("io.exception"),APPSENSE_LOCAL_WRITE("appsense.local.write"),
		
		PERFORMANCE_ANOMALY("performance.anomaly"),
		
		CONFIG_PUSH_EXCEPTION("config.push.exception"),CONFIG_PUSH_SUCCESS("config.push.success")
		;
		
		
		
		private String message = null;
		

		private MESSAGE( String name) 
		{
			message = name;
		}

		//to return the message key
		public String value() 
		{
			return message;
		}
	}
	
	/**
	 * Lowercase underscore event names; several differ from their constant, for example
	 * CSP_STATUS_FETCH gives "csp_logapi_status_fetch", AF_RULE_UPDATE gives "afw_rules_update"
	 * and SECURITYXMLPUSH gives "security_xml_push".
	 */
	public enum EVENTNAMES
	{
		SEC_CONF_INIT("sec_conf_init"),APP_REGISTER("app_register"),
		CSP_STATUS_FETCH("csp_logapi_status_fetch"),
		CSP_STATUS_FETCH_FILE("csp_logapi_status_fetch_file"),
		APPSENSENOTIFICATION_STATUS_FETCH("appsensenotification_status_fetch"),
		AF_RULE_UPDATE("afw_rules_update"),
		AF_RULE_FETCH("afw_rule_fetch"),
		AF_RULE_FETCH_FILE("afw_rule_fetch_file"),
		AF_RULE_CONVERT("afw_rule_conversion"),
		AF_RULE_ALLOWED_REQ("afw_allowed_req"),
		AF_RULE_BLOCKED_REQ("afw_blocked_req"),
		TLS_ERROR_REDIRECTION("tls_error_redirection"),
		APPSENSE_LOCAL_WRITE("appsense_local_write"),
		PERFORMANCE_ANOMALY("performance_anomaly"),
		SECURITYXMLPUSH("security_xml_push");
		
		private String eventname = null;

		private EVENTNAMES(String name) 
		{
			eventname = name;
		}

		//to return the event name
		public String value() 
		{
			return eventname;
		}
	}
	
	/**
	 * Severity strings are the lowercase form of each constant name.
	 */
	public static enum SEVERITY
	{
		SUCCESS("success"),ERROR("error"),CRITICAL("critical"),INFO("info"),DYNAMIC("dynamic");
		
		private String level =null;

		private SEVERITY(String name) 
		{
			level = name;
		}

		//to return the severity level
		public String value() 
		{
			return level;
		}
	}
}
