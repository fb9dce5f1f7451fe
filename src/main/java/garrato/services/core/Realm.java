package garrato.services.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.StrProp;
import garrato.core.messaging.ConnFactory;

import java.net.URI;
import java.net.URISyntaxException;

public final class Realm {
	@GarraToVal_NotNull
	private String name;
	
    @GarraToVal_NotNull
    @StrProp(oneOf={"/rabbit", "/activemq", "/webspheremq"})
	private String broker;

	/**
	 * Host entries in the order they appear in the URL authority; toURL joins them back with ';'.
	 */
	private String[] hosts;

	public String getBroker() {
		return broker;
	}

	public void setBroker(String broker) {
		this.broker = broker;
	}

	public String[] getHosts() {
		return hosts;
	}

	public void setHosts(String[] hosts) {
		this.hosts = hosts;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static Realm parse(String location) throws URISyntaxException {
		URI r = new URI(location);

		String scheme = r.getScheme();
		if (scheme == null || !scheme.equalsIgnoreCase("garrato"))
			throw new URISyntaxException(location, "Invalid Scheme - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String path = r.getPath();
		if (path==null || !(path.equalsIgnoreCase("/rabbit")||path.equalsIgnoreCase("/activemq")||
				           path.equalsIgnoreCase("/mock")
				           ||path.equalsIgnoreCase("/webspheremq")))
			throw new URISyntaxException(location, "Invalid path - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String authority = r.getAuthority();
		if (authority == null)
			throw new URISyntaxException(location, "Invalid authority -  - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String[] hostInfo = authority.split(";");

		Realm realm = new Realm();
		realm.setHosts(hostInfo);
		realm.setBroker(path.toLowerCase());
		return realm;
	}
	
	public String toURL(){
		StringBuilder builder = new StringBuilder();
		builder.append("garrato://");
		builder.append(concatHosts(hosts));
		builder.append(broker);
		return builder.toString();
	}
	
	/**
	 * Puts ';' between entries and none at the end: ["a","b"] gives "a;b", and an empty array
	 * gives "".
	 */
	private static final String concatHosts(String[] hosts) {
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<hosts.length;i++){
			builder.append(hosts[i]);
			if(i!=hosts.length-1)
				builder.append(';');
		}
		return builder.toString();
	}

	@JsonIgnore
	public final ConnFactory getConnFactory() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if (broker.equalsIgnoreCase("/rabbit"))
			return (ConnFactory) Class.forName("garrato.core.messaging.rabbitmq.RabbitConnFactory")
					.newInstance();
		if (broker.equalsIgnoreCase("/activemq"))
			return (ConnFactory) Class.forName("garrato.core.messaging.activemq.ActiveMQConnFactory")
					.newInstance();
		if (broker.equalsIgnoreCase("/mock"))
			return (ConnFactory) Class.forName("garrato.core.messaging.mock.MockMessaging").newInstance();
		if (broker.equalsIgnoreCase("/webspheremq"))
			return (ConnFactory) Class.forName("garrato.core.messaging.webspheremq.WebsphereMQConnFactory").newInstance();
		throw new IllegalArgumentException("Unknown broker " + broker);
	}

	public static final String stripQueue(String url) throws URISyntaxException {
		Realm realm = parse(url);
		return realm.toURL();
	}
}
