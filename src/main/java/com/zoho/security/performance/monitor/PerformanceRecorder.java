/*
 * Times a named module's execution and, when the elapsed time exceeds that module's configured
 * threshold, emits a critical performance-anomaly event through the security logger. A static
 * configuration is loaded once by initPerformanceConfig; callers get a running recorder from
 * startInstanceOf, may attach positional metric values with setMetrics, then call stop to compare
 * the timer against the threshold. Failures while emitting are logged, not thrown.
 */
package com.zoho.security.performance.monitor;

import com.zoho.logs.logclient.LogClientThreadLocal;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PerformanceRecorder {

	/**
	 * Shared by all recorders; while it is null, stop only logs an error.
	 */
	private static PerformanceConfig performanceConfig = null;
	private String moduleName = null;
	private ExecutionTimer timer = null;
	private Object[] metrics = null;
	JSONObject metricsObject = null;

	public static final ZSecLogger PERFORMANCE_LOGGER = ZSecLogger.getLogger();

	public static final Logger LOGGER = Logger.getLogger(PerformanceRecorder.class.getName());

	public PerformanceRecorder(String moduleName) {
		this.moduleName = moduleName;
	}

	private void start() {
		this.timer = new ExecutionTimer().start();
	}

	public void stop() {
		// Requires start to have run, as startInstanceOf does; a recorder from the bare
		// constructor has no timer.
		this.timer.stop();
		long executionTime = this.timer.getExecutionTime();
		if (performanceConfig != null) {
			Module moduleConfigurations = performanceConfig.getModuleConfigurations(moduleName);
			// Strictly greater: an elapsed time equal to the threshold does not trigger an event.
			if (moduleConfigurations != null && executionTime > moduleConfigurations.getThresholdTime()) {
				try {
					triggerAnomalyEvent(moduleConfigurations);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE," Exception occured while triggering performance anomaly event {0} ", e.getMessage());
				}
			}
		} else {
			LOGGER.log(Level.SEVERE , " Performance config instance is not initialized . please check the exception trace of initialization");
		}

	}
	
	private void triggerAnomalyEvent(Module moduleConfig) throws Exception {
		String[] metricNames = moduleConfig.getMetricNames();
		// Values pair with configured names by position, and only when both exist with equal
		// length; otherwise metricsObject is not rebuilt and is sent as it stands.
		if (metrics != null && metricNames != null && metrics.length == metricNames.length) {
			metricsObject = new JSONObject();
			for (int i = 0; i < metricNames.length; i++) {
				metricsObject.put(metricNames[i], metrics[i]);
			}
		}
		
		LogData logData = null;
		// Only the "eventandlog" action adds a log record; for any other action logData stays null
		// and just the event is passed.
		if(moduleConfig.getAction().equalsIgnoreCase("eventandlog")) {
			logData = new LogData(LoggerConstants.MESSAGE.PERFORMANCE_ANOMALY.value(),
					"PERFORMANCE ANOMALY HAS BEEN DETECTED BY ZSEC PERFORMANCE RECORDER, MODULE  : \"{0}\", METRICS  : {1} , ELAPSED TIME (ns) : {2}, THRESHOLD (ns) : {3}",
					new Object[] { moduleName, metricsObject, timer.getExecutionTime(), moduleConfig.getThresholdTime() });
		}
		
		Data eventData = new Data(LoggerConstants.SEVERITY.CRITICAL.value(), LoggerConstants.EVENTNAMES.PERFORMANCE_ANOMALY.value(),timer,
				new Object[] { moduleName , LogClientThreadLocal.getRequestID(), metricsObject});
		
		PERFORMANCE_LOGGER.log(logData, eventData);
	}

	public static void initPerformanceConfig(String directory) throws Exception {
		File file = new File(directory + File.separator + "security-performanceconfig.xml");
		// Once a config exists, later calls do nothing, so the first directory given wins.
		if (PerformanceRecorder.performanceConfig == null) {
			performanceConfig = new PerformanceConfig(file, true);
		}
	}

	public static PerformanceRecorder startInstanceOf(String moduleName) {
		PerformanceRecorder recorder = new PerformanceRecorder(moduleName);
		recorder.start();
		return recorder;
	}
	
	public ExecutionTimer getTimer() {
		return this.timer;
	}
	
	/**
	 * Returns this so it can be chained after startInstanceOf.
	 */
	public PerformanceRecorder setMetrics(Object[] objects) {
		this.metrics = objects;
		return this;
	}
}
