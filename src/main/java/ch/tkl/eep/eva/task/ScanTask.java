package ch.tkl.eep.eva.task;

import ch.tkl.bsaf.Processor;
import ch.tkl.bsaf.Publisher;
import ch.tkl.eep.eva.AnlageInfo;
import ch.tkl.eep.eva.Scanner;
import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;

import java.util.List;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Scans the Anlagen folder of every EEP version in the settings. Each AnlageInfo is published as
 * it is found and reaches the processor on the event dispatch thread; the processor's done() is
 * called when the task has finished, however it ended.
 */
public class ScanTask extends Task<Void, AnlageInfo> {
	private Settings settings;
	private Processor<AnlageInfo> processor;

	public ScanTask(Application application, Settings settings, Processor<AnlageInfo> processor) {
		super(application);
		this.settings = settings;
		this.processor = processor;
	}

	@Override
	protected Void doInBackground() {
		Publisher<AnlageInfo> publisher = new Publisher<AnlageInfo>() {

			@Override
			public void publish(AnlageInfo... values) {
				ScanTask.this.publish(values);
			}
		};
		for (EepVersion v : settings.getEepVersionen()) {
			new Scanner(v).doScan(publisher);
		}
		return null;
	}

	@Override
	protected void process(List<AnlageInfo> chunks) {
		processor.process(chunks);
	}

	@Override
	protected void finished() {
		processor.done();
	}
}
