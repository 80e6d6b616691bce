/*
 * Stores one attribute value for a document as a JPA entity, pairing a linked Attribute with a
 * string of up to 128 characters. The id and name getters read through the linked attribute, so
 * they need it to be set.
 */
package com.zenridor.hibernate;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class AttributeValue implements Serializable {
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	@ManyToOne
	private Attribute attribute;
	@Column(length=128)
	private String value;
	
	public AttributeValue() {}
	public AttributeValue(Attribute attribute, String value) {
		this.attribute = attribute;
		this.value = value;
	}
	public int getAttributeId() {
		return attribute.getId();
	}
	public String getAttributeName() {
		return attribute.getName();
	}
	public String getValue() {
		return value;
	}
}
