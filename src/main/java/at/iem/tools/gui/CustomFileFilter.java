package at.iem.tools.gui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * A custom FilenameFilter and FileChooser filter
 */
public class CustomFileFilter extends FileFilter implements FilenameFilter {

	/**
	 * holds the file extension / suffix
	 */
	private String endung;

	/**
	 * holds the file prefix
	 */
	private String startung;

	/**
	 * holds the OS file description
	 */
	private String description;


	/**
	 * CustomFileFilter Constructor
	 * @param description The Description of the File extension
	 * @param suffix The File extension / suffix of the File
	 */
	public CustomFileFilter(String description, String suffix) {
		this.startung=null;
		// This constructor needs a non-null suffix; only the three-argument constructor accepts
		// null for a part.
		this.endung=suffix.toLowerCase();
		this.description=description;
	}

	/**
	 * CustomFileFilter Constructor
	 * @param extension The File extension / suffix of the File
	 */
	public CustomFileFilter(String extension) {
		this.endung=extension.toLowerCase();
		this.startung=null;
		this.description=null;
	}

	/**
	 * CustomFileFilter Constructor
	 * @param description The Description of the File extension
	 * @param prefix The File prefix of the File
	 * @param suffix The File extension / suffix of the File
	 */
	public CustomFileFilter(String description, String prefix, String suffix ) {
		this.startung=(null==prefix?null:prefix.toLowerCase());
		this.endung=(null==suffix?null:suffix.toLowerCase());
		this.description=description;
	}

	/**
	 * The implementation of the FilenameFilter method
	 * @param dir a File Directory
	 * @param name the name of a File
	 * @return true if a name is accepted or false otherwise
	 */
	public boolean accept(File dir, String name) {
		// Matching ignores case because the prefix and suffix were lowered when stored and the
		// name is lowered here. With neither part set, every name passes.
		String filename=name.toLowerCase();
		if (startung==null) {
			if (endung==null) {
				return true;
			}
			return (filename.endsWith(endung) );
		}
		if(null==endung) {
			return (filename.startsWith(startung) );
		}
		return ((filename.startsWith(startung) )&&(filename.endsWith(endung)));
	}

	/**
	 * The implementation of the FileFilter method
	 */
	public boolean accept(File f) {
		// Directories always pass so that a file chooser can still open them.
		if(f.isDirectory()) return true;
		return this.accept(f,f.getName());
	}

	/**
	 * Get the description of File Extension
	 */
	public String getDescription() {
		if (this.description!=null) return this.description;
		// Fallback label: prefix "log" and suffix ".txt" give "Custom Files (log*.txt)".
		return "Custom Files ("+(startung==null?"":startung)+"*"+(endung==null?"":endung)+")";
	}

	/**
	 * Set the description of the File Extension
	 *
	 * @param description The description of the File Extension
	 */
	public void setDescription(String description) {
		this.description=description;
	}
}
