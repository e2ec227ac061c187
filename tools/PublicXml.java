import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step: writes values/public.xml into a copy of the resource folder, pinning each resource that
 * the folder defines to its id in the app's R.java, so that aapt gives every resource R.java's number.
 * Usage: java tools/PublicXml.java R.java resDir
 */
public class PublicXml {

	public static void main(String[] args) throws Exception {
		// type/name -> id, from R.java's nested classes
		Map<String, String> ids = new TreeMap<>();
		String type = null;
		Pattern cls = Pattern.compile("static final class (\\w+)");
		Pattern field = Pattern.compile("static final int (\\w+) = (0x[0-9a-f]{8});");
		for (String line : Files.readAllLines(new File(args[0]).toPath())) {
			Matcher m = cls.matcher(line);
			if (m.find()) {
				type = m.group(1);
			}
			m = field.matcher(line);
			if (m.find() && !"styleable".equals(type)) {
				ids.put(type + "/" + m.group(1), m.group(2));
			}
		}
		// what the resource folder defines
		Map<String, String> defined = new TreeMap<>();
		for (File dir : new File(args[1]).listFiles()) {
			String dirType = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				if (!dirType.equals("values")) {
					define(defined, ids, dirType, f.getName().replaceAll("\\..*", ""));
					continue;
				}
				NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
						.getDocumentElement().getChildNodes();
				for (int i = 0; i < items.getLength(); i++) {
					if (items.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) items.item(i);
						String tag = e.getTagName();
						if (tag.equals("declare-styleable")) {
							NodeList attrs = e.getElementsByTagName("attr");
							for (int j = 0; j < attrs.getLength(); j++) {
								define(defined, ids, "attr", ((Element) attrs.item(j)).getAttribute("name"));
							}
							continue;
						}
						if (tag.equals("item")) {
							tag = e.getAttribute("type");
						} else if (tag.endsWith("-array")) {
							tag = "array";
						}
						define(defined, ids, tag, e.getAttribute("name"));
					}
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String[] tn = e.getKey().split("/");
			out.append("\t<public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"")
					.append(e.getValue()).append("\"/>\n");
		}
		out.append("</resources>\n");
		Files.writeString(new File(args[1], "values/public.xml").toPath(), out);
	}

	private static void define(Map<String, String> defined, Map<String, String> ids, String type, String name) {
		String key = type + "/" + name;
		String rKey = type + "/" + name.replace('.', '_');
		if (ids.containsKey(rKey)) {
			defined.put(key, ids.get(rKey));
		}
	}
}
