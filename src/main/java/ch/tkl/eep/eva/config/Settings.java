/*
 * Holds the output directory and the list of EepVersion entries; the list starts empty,
 * setEepVersionen replaces it outright, and outputDirectory stays null until set.
 */
package ch.tkl.eep.eva.config;

import java.util.ArrayList;
import java.util.List;

public class Settings {
	private List<EepVersion>eepVersionen = new ArrayList<EepVersion>();
	private String outputDirectory;
	
	public void setOutputDirectory( String outputDirectory ){
		this.outputDirectory = outputDirectory;
	}
	
	public String getOutputDirectory(){
		return outputDirectory;
	}
	
	public void setEepVersionen( List<EepVersion>eepVersionen ){
		this.eepVersionen = eepVersionen;
	}
	
	public List<EepVersion>getEepVersionen(){
		return eepVersionen;
	}
	
	public void addEepVersion( EepVersion v ){
		this.eepVersionen.add( v );
	}
}
