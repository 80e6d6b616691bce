-- DocStore schema for MariaDB: the tables as Hibernate maps the entities, with the default prefix ds_
create table ds_user (
    id integer not null auto_increment primary key,
    login varchar(32) unique
) ENGINE=InnoDB;
create table ds_attribute (
    id integer not null auto_increment primary key,
    name varchar(64) unique
) ENGINE=InnoDB;
create table ds_attribute_value (
    id integer not null auto_increment primary key,
    value varchar(128),
    attribute integer references ds_attribute (id)
) ENGINE=InnoDB;
create table ds_catalog (
    id integer not null auto_increment primary key,
    name varchar(255),
    seq integer not null,
    parent integer references ds_catalog (id),
    unique (name, parent)
) ENGINE=InnoDB;
create table ds_docfile (
    id integer not null auto_increment primary key,
    active bit not null,
    add_date datetime,
    filename varchar(255),
    filepath varchar(255),
    filesize bigint not null,
    md5 varchar(32),
    seq integer not null,
    version integer not null,
    add_user integer references ds_user (id),
    previous_file integer references ds_docfile (id)
) ENGINE=InnoDB;
create table ds_document (
    id integer not null auto_increment primary key,
    active bit not null,
    add_date datetime,
    files_count integer not null,
    mod_date datetime,
    name varchar(255),
    add_user integer references ds_user (id)
) ENGINE=InnoDB;
create table ds_document_attribute_values (
    document integer not null references ds_document (id),
    attribute_values integer not null unique references ds_attribute_value (id)
) ENGINE=InnoDB;
create table ds_document_files (
    document integer not null references ds_document (id),
    files integer not null unique references ds_docfile (id),
    primary key (document, files)
) ENGINE=InnoDB;
insert into ds_user (id, login) values (1, 'admin');
