/*
 * Turns an XML snippet into one space-separated string of the text attributes of its shown
 * elements. The parse disables external entities and DTD loading. The tree is walked with a list
 * used as a stack. Elements with show="false" or named btn are dropped along with their whole
 * subtree.
 */
package com.baidu.chuangyi.flash.xml;

import com.baidu.chuangyi.flash.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * 标题XML解码器
 * 字段说明：
 *     show 节点是否显示(false不显示,其它显示)
 *     text 节点文字内容字段
 * 名为btn的节点及其子节点不读取。
 *
 */
public class XmlDecoder {
	
	public static String parseXml(String strXml){
		String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		Document document = null;
		try {
			// 禁止加载外部实体和外部DTD
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The UTF-8 declaration is prepended, so the input must not carry its own declaration,
			// or parsing fails.
			document = reader.read(new StringReader(xmlDeclaration + strXml));
		} catch (DocumentException | SAXException e) {
			String errMsg = "Failed to parse config xml - " + strXml + " error message is " + e.getMessage();
			throw new IllegalArgumentException(errMsg);
		}
		Element root = document.getRootElement();

		List<Element> stack = new ArrayList<Element>(12);
		stack.add(root);

		StringBuilder result = new StringBuilder();
		while (!stack.isEmpty()) {
			// Popping from the end makes the walk depth-first, last child first. So root children
			// A(a1) and B(b1) yield "A B b1 a1".
			Element current = stack.remove(stack.size() - 1);
			List<Element> subElements = current.elements();

			for (Element e : subElements) {
				String name = e.getName();
				String show = e.attributeValue("show");
				String text = e.attributeValue("text");
				if (!"false".equals(show) && !"btn".equals(name)) {// 不显示的和按钮不读
					if(!StringUtils.isBlank(text)){
						result.append(text).append(' ');
					}
					stack.add(e);
				}
			}
		}
		int len = result.length();
		if (len > 0) {
			// This drops the trailing separator space and turns %br markers into spaces.
			return result.deleteCharAt(len - 1).toString().replace("%br", " ");
		} else {
			return "";
		}
	}
    
}
