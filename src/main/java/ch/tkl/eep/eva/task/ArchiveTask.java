package ch.tkl.eep.eva.task;

import ch.tkl.eep.eva.AnlageArchiver;
import ch.tkl.eep.eva.AnlageInfo;
import ch.tkl.eep.eva.config.Settings;

import java.io.File;
import java.util.List;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * Archives each of the given Anlagen below the settings' output directory, telling through its
 * message which one it is at.
 */
public class ArchiveTask extends Task<Void, Void> {
	private Settings settings;
	private List<AnlageInfo> anlagen;

	public ArchiveTask(Application application, Settings settings, List<AnlageInfo> anlagen) {
		super(application);
		this.settings = settings;
		this.anlagen = anlagen;
	}

	@Override
	protected Void doInBackground() throws Exception {
		File outBaseFolder = new File(settings.getOutputDirectory());
		for (AnlageInfo ai : anlagen) {
			setMessage("Archiviere " + ai.getName());
			new AnlageArchiver(ai, outBaseFolder).doArchive();
		}
		setMessage("Archivierung beendet");
		return null;
	}
}
