/*
 * Holds a named document with its files, keyed by sequence number, and a list of attribute values.
 * addFile gives each new file the next number from filesCount. updateFile puts a new version in
 * place at an existing number, deactivates the old version and links it as history. Attribute
 * values dropped from the list are deleted because of orphan removal, and files and values are
 * saved along with the document.
 */
package com.zenridor.hibernate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
public class Document implements Serializable {
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date addDate;
	@Temporal(TemporalType.TIMESTAMP)
	private Date modDate;
	@OneToOne
	@Cascade(CascadeType.SAVE_UPDATE)
	private User addUser;		// user who added document
	private boolean active = true;
	private String name;
	
	/**
	 * Keys come from Docfile.seq, so every file's seq must equal its map key. addFile and
	 * updateFile both keep this true.
	 */
	@OneToMany
	@Cascade(CascadeType.SAVE_UPDATE)
	@OrderBy("seq desc")
	@MapKey(name="seq")
	private Map<Integer, Docfile> files = new HashMap<Integer, Docfile>();
	/**
	 * Counts files ever added, not the current map size. updateFile leaves it unchanged, so
	 * sequence numbers are never reused.
	 */
	private int filesCount = 0;
	@OneToMany(orphanRemoval=true)
	@Cascade(CascadeType.SAVE_UPDATE)
	private List<AttributeValue> attributeValues = new ArrayList<AttributeValue>();
	
	public void setAddInfo(User addUser) {
		this.addUser = addUser;
		this.addDate = new Date();
		this.modDate = new Date();
	}
	/**
	 * With orphan removal on the mapping, the cleared values are deleted from the database when
	 * the session flushes.
	 */
	public void clearAttributes() {
		attributeValues.clear();
	}
	public void addAttribute(Attribute attr, String val) {
		attributeValues.add(new AttributeValue(attr, val));
	}
	/**
	 * For example, with two files already added, the new file gets seq 3 and is stored under key
	 * 3.
	 */
	public void addFile(Docfile newf) {
		filesCount++;
		newf.setSeq(filesCount);
		files.put(filesCount, newf);
	}
	/**
	 * seq must already be in the map, or curf is null and the next line throws. If curf is at
	 * version 2, the new file becomes version 3 and points back to curf.
	 */
	public void updateFile(int seq, Docfile newf) {
		Docfile curf = files.get(seq);
		curf.setActive(false);
		
		newf.setVersion(curf.getVersion()+1);
		newf.setPreviousFile(curf);
		newf.setSeq(seq);
		
		files.remove(seq);
		files.put(seq, newf);
	}
	public Map<Integer, Docfile> getFiles() {
		return files;
	}
	public List<AttributeValue> getAttributes() {
		return attributeValues;
	}
	public int getId() {
		return id;
	}
	public Date getAddDate() {
		return addDate;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * setAddInfo sets both dates once; this refreshes only the modification date.
	 */
	public void updateModDate() {
		modDate = new Date();
	}
	
	public Date getModDate() {
		return modDate;
	}
	
	public User getAddUser() {
		return addUser;
	}
	public boolean isActive() {
		return active;
	}
	public int getFilesCount() {
		return filesCount;
	}
}
