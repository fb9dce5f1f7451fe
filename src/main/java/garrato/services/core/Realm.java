package garrato.services.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import garrato.core.annotations.StrProp;
import garrato.core.messaging.ConnFactory;

import java.net.URI;
import java.net.URISyntaxException;

public final class Realm {
	@garrato.core.annotations.GarraToVal_NotNull
	private java.lang.String name;
	
    @garrato.core.annotations.GarraToVal_NotNull
    @StrProp(oneOf={"/rabbit", "/activemq", "/webspheremq"})
	private java.lang.String broker;

	private java.lang.String[] hosts;

	public java.lang.String getBroker() {
		return broker;
	}

	public void setBroker(java.lang.String broker) {
		this.broker = broker;
	}

	public java.lang.String[] getHosts() {
		return hosts;
	}

	public void setHosts(java.lang.String[] hosts) {
		this.hosts = hosts;
	}
	
	public java.lang.String getName() {
		return name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public static Realm parse(String location) throws URISyntaxException {
		URI r = new URI(location);

		String scheme = r.getScheme();
		if (scheme == null || !scheme.equalsIgnoreCase("garrato"))
			throw new java.net.URISyntaxException(location, "Invalid Scheme - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String path = r.getPath();
		if (path==null || !(path.equalsIgnoreCase("/rabbit")||path.equalsIgnoreCase("/activemq")||
				           path.equalsIgnoreCase("/mock")
				           ||path.equalsIgnoreCase("/webspheremq")))
			throw new java.net.URISyntaxException(location, "Invalid path - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String authority = r.getAuthority();
		if (authority == null)
			throw new java.net.URISyntaxException(location, "Invalid authority -  - "
					+ "Example:garrato://some.host1;some.host2/rabbit[#queue]");

		String[] hostInfo = authority.split(";");

		Realm l = new Realm();
		l.setHosts(hostInfo);
		l.setBroker(path.toLowerCase());
		return l;
	}
	
	public String toURL(){
		StringBuilder builder = new StringBuilder();
		builder.append("garrato://");
		builder.append(concatHosts(hosts));
		builder.append(broker);
		return builder.toString();
	}
	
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
		throw new java.lang.IllegalArgumentException("Unknown broker " + broker);
	}

	public static final String stripQueue(String url) throws URISyntaxException {
		Realm l = parse(url);
		return l.toURL();
	}
}
