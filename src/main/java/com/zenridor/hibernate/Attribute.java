package com.zenridor.hibernate;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.NaturalId;

@Entity
public class Attribute implements Serializable {
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	/**
	 * The name is the natural key: unique, and at most 64 characters.
	 */
	@NaturalId
	@Column(length=64)
	private String name;
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
