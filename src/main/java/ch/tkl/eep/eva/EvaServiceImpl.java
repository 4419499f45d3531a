/*
 * Scanning runs as a ScanTask executed by the application's TaskService, so scan() returns at once
 * and results reach the processor asynchronously; Guice injects both dependencies through
 * EvaModule.
 */
package ch.tkl.eep.eva;

import ch.tkl.bsaf.Processor;
import ch.tkl.eep.eva.config.Settings;
import ch.tkl.eep.eva.task.ScanTask;

import com.google.inject.Inject;

import org.jdesktop.application.Application;
import org.jdesktop.application.TaskService;

public class EvaServiceImpl implements EvaService {
	private TaskService taskService;
	private Application application;
	
	
	@Inject
	public EvaServiceImpl(Application application, TaskService taskService) {
		super();
		this.application = application;
		this.taskService = taskService;
	}


	@Override
	public void scan(Settings settings, Processor<AnlageInfo> processor) {
		ScanTask s = new ScanTask(application, settings, processor);
		taskService.execute(s);
	}
	
	

}
