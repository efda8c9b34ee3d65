package at.iem.adaba.elan;

import at.iem.tools.Logger;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One ELAN annotation file (.eaf): its tiers as transcriptions (the first tier orthographic, the
 * second phonetic) and the audio file its media descriptor names.
 */
public class ElanDatabase {

	private final File eaf;
	/** the audio file, null when there is none */
	File mediaFile = null;
	private final ArrayList<ElanTranscription> tiers = new ArrayList<ElanTranscription>();

	/** a file that cannot be read gives a database without tiers */
	public ElanDatabase(File eaf) {
		this.eaf = eaf;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(eaf);
			readMedia(doc);
			readTiers(doc);
		} catch (Exception e) {
			Logger.println("ElanDatabase: cannot read " + eaf + ": " + e);
		}
	}

	private void readMedia(Document doc) {
		NodeList media = doc.getElementsByTagName("MEDIA_DESCRIPTOR");
		for (int i = 0; i < media.getLength() && mediaFile == null; i++) {
			Element m = (Element) media.item(i);
			String rel = m.getAttribute("RELATIVE_MEDIA_URL");
			File f = null;
			if (rel.length() > 0)
				f = new File(eaf.getAbsoluteFile().getParentFile(), rel.replaceFirst("^file:", ""));
			if ((f == null || !f.isFile()) && m.getAttribute("MEDIA_URL").length() > 0) {
				try {
					f = new File(new URI(m.getAttribute("MEDIA_URL")));
				} catch (Exception e) {
					f = null;
				}
			}
			if (f != null && f.isFile())
				mediaFile = f;
		}
	}

	private void readTiers(Document doc) {
		// time slots in their order; one without a value takes the one before it
		HashMap<String, Integer> slots = new HashMap<String, Integer>();
		NodeList ts = doc.getElementsByTagName("TIME_SLOT");
		int last = 0;
		for (int i = 0; i < ts.getLength(); i++) {
			Element s = (Element) ts.item(i);
			if (s.getAttribute("TIME_VALUE").length() > 0)
				last = Integer.parseInt(s.getAttribute("TIME_VALUE"));
			slots.put(s.getAttribute("TIME_SLOT_ID"), last);
		}
		// the times of every aligned annotation, for the annotations that refer to them
		HashMap<String, int[]> times = new HashMap<String, int[]>();
		NodeList aa = doc.getElementsByTagName("ALIGNABLE_ANNOTATION");
		for (int i = 0; i < aa.getLength(); i++) {
			Element a = (Element) aa.item(i);
			times.put(a.getAttribute("ANNOTATION_ID"), new int[] {
				slots.getOrDefault(a.getAttribute("TIME_SLOT_REF1"), 0),
				slots.getOrDefault(a.getAttribute("TIME_SLOT_REF2"), 0) });
		}
		HashMap<String, String> refs = new HashMap<String, String>();
		NodeList ra = doc.getElementsByTagName("REF_ANNOTATION");
		for (int i = 0; i < ra.getLength(); i++) {
			Element a = (Element) ra.item(i);
			refs.put(a.getAttribute("ANNOTATION_ID"), a.getAttribute("ANNOTATION_REF"));
		}

		NodeList tierNodes = doc.getElementsByTagName("TIER");
		for (int t = 0; t < tierNodes.getLength(); t++) {
			List<int[]> segTimes = new ArrayList<int[]>();
			List<String> values = new ArrayList<String>();
			NodeList anns = ((Element) tierNodes.item(t)).getElementsByTagName("ANNOTATION");
			for (int i = 0; i < anns.getLength(); i++) {
				Element a = (Element) ((Element) anns.item(i)).getElementsByTagName("*").item(0);
				String id = a.getAttribute("ANNOTATION_ID");
				// a reference annotation takes the times of the annotation it refers to
				for (int depth = 0; !times.containsKey(id) && refs.containsKey(id) && depth < 100; depth++)
					id = refs.get(id);
				int[] time = times.getOrDefault(id, new int[] { 0, 0 });
				NodeList v = a.getElementsByTagName("ANNOTATION_VALUE");
				String value = v.getLength() > 0 ? v.item(0).getTextContent().trim() : "";
				// insert in time order; equal start times keep the file's order
				int k = segTimes.size();
				while (k > 0 && segTimes.get(k - 1)[0] > time[0]) k--;
				segTimes.add(k, time);
				values.add(k, value);
			}
			tiers.add(new ElanTranscription(segTimes, values));
		}
	}

	public File getEAFile() {
		return eaf;
	}

	/** the file's name without ".eaf" */
	public String getTitle() {
		return eaf.getName().replaceFirst("(?i)\\.eaf$", "");
	}

	/** k 0 is the orthographic tier, k 1 the phonetic one; null when absent */
	public ElanTranscription getTranscription(int k) {
		return (k >= 0 && k < tiers.size()) ? tiers.get(k) : null;
	}
}
