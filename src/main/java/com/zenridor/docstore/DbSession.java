/*
 * Builds one Hibernate SessionFactory the first time a session is requested, then hands out that
 * factory's current session. The factory is configured from the default hibernate configuration,
 * plus a table prefix and a connection URL read from Config. Dms begins and ends its transactions
 * on the sessions returned here.
 */
package com.zenridor.docstore;

import com.zenridor.Config;
import com.zenridor.HibernateNamingStrategy;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.service.ServiceRegistryBuilder;

/**
 * Singleton class, creating Session for Hibernate database access
 * 
 */


public class DbSession {

	/**
	 * Stays null until the first getSession call, and is reused after that.
	 */
	private static SessionFactory sessionFactory = null;

	private static SessionFactory getSessionFactory() throws HibernateException {
            
            HibernateNamingStrategy hns = new HibernateNamingStrategy();
            hns.setTablePrefix(Config.get("db.table.prefix"));
            
            Configuration configuration = new Configuration();
            configuration.setNamingStrategy(hns);
            // configure() loads the default hibernate configuration resource. The connection URL
            // from Config is set after this, so it replaces any URL in that resource before the
            // registry is built.
            configuration.configure();
            Properties properties = configuration.getProperties();
            properties.setProperty("hibernate.connection.url", Config.get("db.connection.url"));
            
            ServiceRegistry serviceRegistry = new ServiceRegistryBuilder().applySettings(properties).buildServiceRegistry();
            
            return configuration.buildSessionFactory(serviceRegistry);
	}
        
	public static Session getSession() {

            if (sessionFactory == null) {
                sessionFactory = getSessionFactory();
            }
            
            return sessionFactory.getCurrentSession();
	}
}
