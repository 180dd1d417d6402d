package model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The custom fields of notes (Gold). A template is a field's name; a note keeps its values in customFieldValues as
 * {@code <UVCFields1.0><field name="...">value</field></UVCFields1.0>}. The instance part edits them in the note
 * window.
 */
public class CustomFieldUtils
{
	public static final String ROOT = "UVCFields1.0";

	private final JTabbedPane tabs;
	private final JPanel fieldsPanel;
	private final ArrayList<CustomField> fields = new ArrayList<>();
	private final ArrayList<JTextField> editors = new ArrayList<>();
	private String loadedValues = "";

	public CustomFieldUtils(JTabbedPane tabs, JPanel fieldsPanel)
	{
		this.tabs = tabs;
		this.fieldsPanel = fieldsPanel;
	}

	/** Shows a labelled text field per template in the fields panel, filled from the stored values */
	public void setTemplates(String[] templates, String values)
	{
		removeFields();
		fields.addAll(parseFields(templates, true));
		// When the values hold no root element (null, empty or unreadable), every field starts
		// without a value and is shown empty.
		Element element = findElement(decode(values), ROOT);
		if (element != null)
			loadValues(fields, element);
		for (CustomField field : fields)
		{
			JPanel row = new JPanel(new BorderLayout(10, 0));
			row.setOpaque(false);
			row.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
			JLabel label = new JLabel(decode(field.name) + ':');
			// A fixed 120 px label width lines the editors up.
			label.setPreferredSize(new Dimension(120, label.getPreferredSize().height));
			JTextField editor = new JTextField(field.getValue() == null ? "" : field.getValue());
			label.setLabelFor(editor);
			row.add(label, BorderLayout.WEST);
			row.add(editor, BorderLayout.CENTER);
			// The height is capped at the preferred height so the row is not stretched vertically;
			// the width may still grow.
			row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
			fieldsPanel.add(row);
			editors.add(editor);
		}
		// The baseline is rebuilt from the editors in the same form, escaping and order, so that
		// only a real edit counts as a change.
		loadedValues = getValues();
		fieldsPanel.revalidate();
		tabs.repaint();
	}

	public void removeFields()
	{
		fields.clear();
		editors.clear();
		loadedValues = "";
		fieldsPanel.removeAll();
		fieldsPanel.revalidate();
		tabs.repaint();
	}

	/** The edited values in the stored form */
	public String getValues()
	{
		StringBuilder sb = new StringBuilder("<" + ROOT + ">");
		// fields and editors are parallel lists, because setTemplates adds one editor per field in
		// order.
		for (int i = 0; i < fields.size(); i++)
			sb.append("<field name=\"").append(escape(fields.get(i).name)).append("\">")
				.append(escape(editors.get(i).getText())).append("</field>");
		return encode(sb.append("</" + ROOT + ">").toString());
	}

	/** Whether a value was edited since setTemplates */
	public boolean isChanged()
	{
		// With no fields nothing is ever changed, even though the stored form is a non-empty root.
		return !fields.isEmpty() && !getValues().equals(loadedValues);
	}

	private static String escape(String text)
	{
		// & is replaced first, otherwise the & of an inserted &lt; would be escaped again. For
		// example a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The stored form of a value: the text itself ("" for null) */
	public static String encode(String value)
	{
		return value == null ? "" : value;
	}

	/** The text of a stored value ("" for null) */
	public static String decode(String value)
	{
		return value == null ? "" : value;
	}

	/** One field per non-empty template, without values; empty for null */
	public static List<CustomField> parseFields(String[] templates, boolean flag)
	{
		ArrayList<CustomField> list = new ArrayList<>();
		// Templates are trimmed, and null or blank ones are skipped. Duplicates give two fields
		// with the same value.
		for (int i = 0; templates != null && i < templates.length; i++)
			if (templates[i] != null && !templates[i].trim().isEmpty())
				list.add(new CustomField(templates[i].trim()));
		return list;
	}

	/** The element named tag of the XML text (the root or the first below it); null when missing or unreadable */
	public static Element findElement(String xml, String tag)
	{
		if (xml == null || xml.isEmpty())
			return null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A text with a DOCTYPE declaration fails to parse and gives null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Element root = doc.getDocumentElement();
			if (root.getTagName().equals(tag))
				return root;
			// This is the first element of that name anywhere below the root. item(0) is null when
			// there is none.
			return (Element) doc.getElementsByTagName(tag).item(0);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Sets each field's value from the element's field children (null when the element has none for it) */
	public static void loadValues(List<CustomField> fields, Element element)
	{
		HashMap<String, String> values = new HashMap<>();
		NodeList nodes = element.getElementsByTagName("field");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element field = (Element) nodes.item(i);
			// getElementsByTagName searches all descendants, and a later field with the same name
			// overwrites an earlier one.
			values.put(field.getAttribute("name"), field.getTextContent());
		}
		for (CustomField field : fields)
			field.setValue(values.get(field.name));
	}
}
