package ch.tkl.eep.eva;

import ch.tkl.bsaf.Processor;
import ch.tkl.eep.eva.config.Settings;

import com.google.inject.ImplementedBy;

/**
 * Services that Eva offers.
 */
@ImplementedBy(EvaServiceImpl.class)
public interface EvaService {

	/**
	 * Scan for Anlagendefinitions.
	 * @param settings
	 * @param publisher receives the found AnlageInfo entries
	 */
	public void scan(Settings settings, Processor<AnlageInfo> publisher);
}
