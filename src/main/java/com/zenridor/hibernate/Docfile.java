/*
 * Records one stored version of a file attached to a document: its name, size, storage path, MD5,
 * and who added it and when. Versions form a backward chain through previousFile.
 * Document.updateFile sets the version number, sequence number and chain link when a file is
 * replaced, and getFromHistory walks that chain to find an older version.
 */
package com.zenridor.hibernate;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
public class Docfile implements Serializable {
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private int id;
	private int seq;		// file sequence no
	private String filename;
	private long filesize;
	@Temporal(TemporalType.TIMESTAMP)
	private Date addDate;
	@OneToOne
	@Cascade(CascadeType.SAVE_UPDATE)
	private User addUser;		// user who added file
	/**
	 * A new file starts at version 1, and each replacement made through Document.updateFile is one
	 * higher.
	 */
	private int version = 1;
	/**
	 * Document.updateFile clears this flag on the version it replaces.
	 */
	private boolean active = true;
	private String filepath;
	@Column(length=32)
	private String md5;
	
	@OneToOne
	private Docfile previousFile;

	public Docfile() {
		super();
	}
	public Docfile(String filename, long filesize) {
		// Default sequence number. Document.addFile and updateFile overwrite it to match the
		// file's key in the document.
		this.seq = 1;
		this.filename = filename;
		this.filesize = filesize;
	}
	
	/**
	 * Stamps the current time along with the adding user.
	 */
	public void setAddInfo(User addUser) {
		this.addUser = addUser;
		this.addDate = new Date();
	}
	public int getId() {
		return id;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public String getFilepath() {
		return filepath;
	}
	public int getVersion() {
		return version;
	}
	public String getFilename() {
		return filename;
	}
	public long getFilesize() {
		return filesize;
	}
	public Date getAddDate() {
		return addDate;
	}
	public boolean isActive() {
		return active;
	}
	public User getAddUser() {
		return addUser;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public void setPreviousFile(Docfile previousFile) {
		this.previousFile = previousFile;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public int getSeq() {
		return seq;
	}
	/**
	 * Returns null when histVer is below 1 or above this version. Otherwise it follows
	 * previousFile until it reaches a version not greater than histVer. For example, from version
	 * 3 with histVer 2, it steps once to version 2 and returns that. A break in the chain also
	 * ends in null.
	 */
	public Docfile getFromHistory(int histVer) {
		Docfile f = null;
		if (histVer <= version && histVer >= 1) {
			for (f = this; (f != null && f.version > histVer); f = f.previousFile) { }
		}
		return f;
	}
}
