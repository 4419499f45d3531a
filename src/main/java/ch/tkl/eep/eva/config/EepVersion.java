package ch.tkl.eep.eva.config;

import java.beans.ConstructorProperties;

/**
 * One installed EEP version: its name, the folder its archives go to below the output directory,
 * and its resource folder. Immutable; XMLEncoder writes it through the constructor.
 */
public class EepVersion {
	private final String name;
	private final String outputFolder;
	private final String resourcenFolder;
	
	@ConstructorProperties({ "name", "outputFolder", "resourcenFolder" })
	public EepVersion( String name, String outputFolder, String resourcenFolder ){
		this.name = name;
		this.outputFolder = outputFolder;
		this.resourcenFolder = resourcenFolder;
	}
	
	public String getName(){
		return name;
	}
	
	public String getOutputFolder(){
		return outputFolder;
	}
	
	public String getResourcenFolder(){
		return resourcenFolder;
	}
}
