/*
 * Guice module that hands the running Application, its ApplicationContext and its TaskService to
 * injected classes such as EvaServiceImpl; configure() stays empty because the @Provides methods
 * supply every binding.
 */
package ch.tkl.eep.eva;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskService;

public class EvaModule extends AbstractModule {
	private Application application;

	public EvaModule(Application application) {
		this.application  = application;
	}
	
	@Override
	protected void configure() {
	}

	@Provides
	public TaskService getTaskService() {
		return application.getContext().getTaskService();
	}
	
	@Provides
	public Application getApplication() {
		return application;
	}
	
	@Provides
	public ApplicationContext getApplicationContext() {
		return application.getContext();
	}
}
