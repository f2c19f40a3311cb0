/*
 * Fetches one web page over a raw socket by writing an HTTP/1.1 GET or POST request by hand, then
 * parsing the status line, headers and body itself. go() parses pageUrl into protocol, host, port
 * and path, opens a plain or TLS socket, sends the request and reads the status and headers. It
 * then either follows a 3xx Location by rewriting pageUrl and calling itself again, or on 200
 * reads the body. Text-like content types are decoded line by line into content, using a charset
 * from the Content-Type header or one sniffed from the first bytes; other types go to a
 * BinaryDataReadCallback as a stream. Received Set-Cookie values collect in cookies, while
 * oldCookie holds what is sent back in the Cookie header.
 */
package com.quanorix.crawl.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.lang.StringUtils;

public class SocketHTMLPage {

	/** get/post页面的URL地址 */
	private String pageUrl = null;

	/** post数据 */
	private String post = null;

	/** 该页面使用的cookie */
	private Set<String> cookies = null;

	/** 该页面的请求头信息 */
	protected Map<String,String> requestHeaders = Collections.<String,String>emptyMap();

	/** 是否要读取该页面的内容到content变量中,默认为true */
	private boolean readContent;

	/** 读取该页面的字符集编码 */
	private String contentEncoding = null;

	/** 对于text页面，是否保留换行符,默认为true */
	private boolean leaveLineTerminators;

	/** 该页面的内容，仅仅针对text类型页面，对于二进制文件类型，请使用BinaryDataReadCallback */
	private String content;

	/** 是否自动跟随重定向,默认为true */
	private boolean redirect;

	/** 当redirect为true有效 得到的最大重定向次数 */
	private int maxRedirectDepth = 3;

	/** 读取超时时间 */
	private int readTimeout = 60 * 1000;
	
	/**
	 * Connect timeout in milliseconds; openConnection connects with no timeout when this is zero
	 * or negative.
	 */
	private int connectTimeout = 60 * 1000;

	/**
	 * 当该应的ContentType是二进制类型数据时，将调用该callback，在此，你可以像读socket一样，自已控制文件写入的方式和规则（例入
	 * 是否保存为二进制或直接转换为text文本等）。内部仅当ContentType为二进制类型才调用，如果不是二进制类型，会直接读到content当中。
	 */
	private BinaryDataReadCallback binaryDataReadCallback;

	/** 连接成功后返回的http状态码 */
	int responseCode = -1;

	/** 内部变量，请求的文件路径(pageUrl的子串) */
	private String path;

	/** 内部变量，请求的连接协议，http或https */
	private String protocol;

	/** 内部变量，请求的web服务器端口 */
	private int port = 80;

	/** 内部变量，接收的请求头信息 */
	private Map<String,String> gotHeaders = null;
	
	/** 内部变量，由pageUrl中解析 */
	private String host = null;

	/**
	 * Opened by openConnection and closed and nulled by releaseConnection; every read and write of
	 * one request goes through these three fields.
	 */
	protected Socket client;
	protected BufferedOutputStream out;
	/**
	 * A PushbackInputStream so readHeaders can look at the byte after each line feed and put it
	 * back when it does not start the blank line.
	 */
	protected PushbackInputStream in;

	/** 当前已进行的重定向次数 */
	private int curRedirectDepth = 0;

	/**
	 * Cookies written into the Cookie request header; setCookies fills it, and go() rebuilds it
	 * from the received cookies before each redirect.
	 */
	private Set<String> oldCookie = null;

	/** http链接 */
	public final static String HTTP_PROTOCOL = "http://";

	/** https链接 */
	public final static String HTTPS_PROTOCOL = "https://";

	/**
	 * Leaves pageUrl null, so setPageUrl must be called before go(), which otherwise throws a
	 * RuntimeException.
	 */
	public SocketHTMLPage(){
		this(null,null, null);
	}

	/**
	 * The given cookies are stored as the ones to send (oldCookie), not as received ones; the
	 * charset starts as the platform default until a response overrides it.
	 */
	public SocketHTMLPage(String pageUrl,String post ,Set<String> cookies) {
		this.pageUrl = pageUrl;
		this.post = post;
		this.setCookies(cookies);
		this.readContent = true;
		this.contentEncoding = Charset.defaultCharset().name();
		this.gotHeaders = new HashMap<String,String>();
		this.leaveLineTerminators = true;
		this.redirect = true;
	}
	/**
	 * Runs the whole exchange: parse the URL, connect, send, read the status, read the headers,
	 * then redirect or receive; the finally block closes the socket even when a step throws.
	 */
	public void go()throws Exception{
		if(null == pageUrl || pageUrl.trim().length() == 0){
			throw new RuntimeException("pageUrl can't be null!");
		}
		// Must run before openConnection because it sets host, port, protocol and path.
		parseURL();
		try {
			openConnection(host, port);

			/* initate a connection request */
			if (null != post && post.trim().length() != 0) {
				doPost();
			} else {
				doGet();
			}

			// Throws FileNotFoundException for the listed 4xx and 5xx codes; that exception leaves
			// go() after the finally block closes the socket.
			readResponseStatus();

			readHeaders();

			// Only 3xx responses are followed, and only while the depth is below maxRedirectDepth;
			// at the limit, or for codes such as 204, go() returns with content still null.
			if (redirect && responseCode > 299 && responseCode < 400) { // request redirect.
				if (curRedirectDepth < maxRedirectDepth) {
					// Header names keep the case the server sent, so the Location header is looked
					// up under two spellings; with neither present go() stops without reading a
					// body.
					String redir = gotHeaders.get("Location");
					if(null == redir){
						redir = gotHeaders.get("location");
					}
					if(null == redir){
						return;
					}
					// Clearing post makes the next go() call doGet instead of doPost.
					this.post = null; //you know I cannot to send post now.
					if (redir.toLowerCase().startsWith(HTTP_PROTOCOL)
							|| redir.toLowerCase().startsWith(HTTPS_PROTOCOL)) {
						pageUrl = redir;
					} else {
						if (redir.startsWith("/")) {
							pageUrl = protocol + host + ":" + port + redir;
						} else {
							int protocolPos = pageUrl.indexOf("://") + 4;
							int dirPos = pageUrl.lastIndexOf('/');
							if((dirPos > protocolPos) == false){
								dirPos = -1;
							}
							if (dirPos < 0) {
								pageUrl = protocol + host + ":" + port + "/" + redir;
							} else {
								pageUrl = new String(pageUrl.substring(0, dirPos + 1) + redir);
							}
						}
					}
					curRedirectDepth++;
					// The current socket is closed before the recursive go() opens a new one; the
					// later call in finally then finds null fields and does nothing.
					releaseConnection();
					//in next redirection to send the cookies set so far and the sent ones whose names were not set.
					if(null != cookies){
						// Merges cookie sets by name: sent {"a=1","b=2"} and received {"a=3"} give
						// oldCookie {"a=3","b=2"}, so newly set values replace old ones and
						// untouched ones are still sent.
						Set<String> sent = oldCookie;
						oldCookie = new HashSet<String>(cookies);
						if(null != sent){
							for(String c : sent){
								boolean set = false;
								for(String got : cookies){
									set |= StringUtils.substringBefore(got, "=").equals(StringUtils.substringBefore(c, "="));
								}
								if(!set){
									oldCookie.add(c);
								}
							}
						}
					}
					// The recursive call re-parses the new pageUrl and shares this instance's
					// cookies, headers and depth counter.
					this.go();
				}
			} else if (responseCode == 200) { // request successed.
				// Only status 200 reads the body; any other non-redirect code leaves content null.
				receive();
			}
		}
		finally{
			releaseConnection();
		}
	}

	protected void parseURL()throws IOException {
		pageUrl = pageUrl.trim();
		pageUrl = StringUtils.replace(pageUrl, " ", "%20");
		pageUrl = StringUtils.replaceOnce(pageUrl, ":80/", "/");
		if (pageUrl.toLowerCase().startsWith(HTTP_PROTOCOL)) {
			parseHTTPURL(HTTP_PROTOCOL);
		} else if (pageUrl.toLowerCase().startsWith(HTTPS_PROTOCOL)) {
			parseHTTPURL(HTTPS_PROTOCOL);
		} else {
			throw new MalformedURLException(pageUrl);
		}
	}

	/**
	 * parse the pageUrl
	 * 
	 * @param protocol
	 */
	private void parseHTTPURL(String protocol) {
		// Stores the constant itself, which openConnection later compares by reference.
		this.protocol = protocol;
		// A URL without a port uses 80 (openConnection turns it into 443 for https).
		this.port = 80;
		int pos1 = pageUrl.indexOf('/', protocol.length());
		if (pos1 > 0) {
			int pos2 = pageUrl.indexOf(':', protocol.length());
			if (pos2 > 0 && pos2 < pos1) {
				host = new String(pageUrl.substring(protocol.length(), pos2));
				port = Integer.parseInt(pageUrl.substring(pos2 + 1, pos1));
			} else {
				host = new String(pageUrl.substring(protocol.length(), pos1));
			}
			path = new String(pageUrl.substring(pos1));
		} else {
			int pos2 = pageUrl.indexOf(':', protocol.length());
			if (pos2 > 0) {
				host = new String(pageUrl.substring(protocol.length(), pos2));
				port = Integer.parseInt(new String(pageUrl.substring(pos2 + 1)));
			} else {
				host = new String(pageUrl.substring(protocol.length()));
			}
			path = "/";
		}
	}

	/**
	 * Closes each stream and the socket, ignores close errors and nulls the fields, so calling it
	 * twice is harmless.
	 */
	protected void releaseConnection(){
		if(null != out){
			try{
				out.close();
			}catch(IOException e ){}
			out = null;
		}
		if(null != in){
			try{
				in.close();
			}catch(IOException e ){}
			in = null;
		}
		if(null != client){
			try{
				client.close();
			}catch(IOException e ){}
			client = null;
		}
	}
	
	/**
	 * Resolves the host first, then builds a plain socket, or a TLS socket whose "HTTPS" endpoint
	 * identification makes the handshake check the certificate against the host name.
	 */
	protected void openConnection(String ip, int port) throws Exception {
		InetAddress addr = InetAddress.getByName(ip);
		if(protocol == HTTPS_PROTOCOL){
			SSLSocket sslSocket = (SSLSocket) createSSLContext().getSocketFactory().createSocket();
			SSLParameters sslParams = sslSocket.getSSLParameters();
			sslParams.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(sslParams);
			client = sslSocket;
			// Port 80 is the default that parseHTTPURL sets, so an https URL without a port
			// connects to 443.
			port = port==80?443:port;
		}else{
			client = new Socket();
		}
		if(connectTimeout > 0){
			client.connect(new InetSocketAddress(addr, port), connectTimeout);
		}else{
			client.connect(new InetSocketAddress(addr, port));
		}
		
		// Each later read that blocks longer than readTimeout milliseconds throws
		// SocketTimeoutException; zero or less leaves the socket's default.
		if (readTimeout > 0) {
			client.setSoTimeout(readTimeout);
		}
		out = new BufferedOutputStream(client.getOutputStream());
		in = new PushbackInputStream(client.getInputStream());
	}

	/**
	 * Writes the request line, the headers and the blank line that ends them in one send.
	 */
	protected void doGet() throws Exception {
		StringBuffer requestBuffer = new StringBuffer();
		requestBuffer.append("GET ");
		requestBuffer.append(path);
		requestBuffer.append(" HTTP/1.1\r\n");

		requestBuffer.append(getRequestHeadersString());
		requestBuffer.append("\r\n");
		send(requestBuffer.toString());
	}

	/**
	 * Adds a form Content-Type only when the caller has not set one. The length is counted with
	 * the platform default charset, the same one send() uses, so the declared length matches the
	 * body bytes.
	 */
	protected void doPost() throws Exception {
		StringBuffer requestBuffer = new StringBuffer();
		requestBuffer.append("POST ");
		requestBuffer.append(path);
		requestBuffer.append(" HTTP/1.1\r\n");

		// A supplied Content-Type is written with the other request headers.
		if(null == requestHeaders.get("Content-Type")){
			requestBuffer.append("Content-Type: application/x-www-form-urlencoded; charset=UTF-8\r\n");
		}
		requestBuffer.append("Content-length: "+post.getBytes().length+"\r\n");
		
		requestBuffer.append(getRequestHeadersString());
		requestBuffer.append("\r\n");
		/* output post data */
		requestBuffer.append(post);
		requestBuffer.append("\r\n");
		send(requestBuffer.toString());
	}

	/**
	 * Encodes with the platform default charset; the flush is needed because out is buffered and
	 * the server would otherwise wait for the request.
	 */
	protected void send(String data) throws Exception {
		byte[] bytes = data.getBytes();
		this.out.write(bytes, 0, bytes.length);
		this.out.flush();
	}
	
	/**
	 * Picks text or binary handling from Content-Type and passes both paths the framing facts
	 * (length, chunked, gzip). The local contentEncoding holds the Content-Encoding header, while
	 * this.contentEncoding holds the charset.
	 */
	protected void receive() throws Exception {
		if (!readContent) {
			return;
		}
		String contentType = gotHeaders.get("Content-Type");
		if(null == contentType){
			contentType = gotHeaders.get("Content-type");
		}
		if(null == contentType){
			contentType = gotHeaders.get("content-type");
		}
		String transferEncoding = gotHeaders.get("Transfer-Encoding");
		boolean isChunked = "chunked".equals(transferEncoding);
		boolean hasSetCharset = false;
		
		/* 如果服务器使用gzip方式压缩内容传输，在读取内容之前必须先设定它是否使用chunked方式传输 */
		String contentEncoding = gotHeaders.get("Content-Encoding");

		int contentLength = -1;
		
		// Without a Content-Length header the length stays -1 and the body is read to the end of
		// the stream.
		if(null != gotHeaders.get("Content-Length")){
			contentLength = Integer.parseInt(gotHeaders.get("Content-Length"));
		}
		
		/* 只有ContentType是文件页面的格式，才读取到内容，否则调用callerback，由控制权交由调用方 */
		if (null != contentType
				&& (contentType.indexOf("text/") >= 0
				|| contentType.indexOf("javascript") >= 0
				|| contentType.indexOf("json") >= 0
				|| contentType.indexOf("xml") >= 0)) { 
			/* 首先从ContentType头中找出页面文件的字符编码 */
			String str = contentType.replaceAll("[^a-zA-Z0-9_\\-= ]", " ");
			// Takes the charset after '=': "text/html; charset=UTF-8" becomes "text html
			// charset=UTF-8", and the text up to the next space or the end is "UTF-8". Unsupported
			// names fall back to GBK. Without '=', hasSetCharset stays false and readContent
			// sniffs the body.
			int pos = str.indexOf('=');
			if (pos > 0) {
				int endPos = str.indexOf(' ', pos);
				if (endPos > 0) {
					this.contentEncoding = new String(str.substring(pos + 1, endPos).trim());
				} else {
					this.contentEncoding = new String(str.substring(pos + 1).trim());
				}
				if (!Charset.isSupported(this.contentEncoding)) {
					this.contentEncoding = "GBK";
				}
				hasSetCharset = true;
				if("gb2312".equalsIgnoreCase(this.contentEncoding)){
					this.contentEncoding = "GBK";
				}
			} 
			// The result replaces content; this.contentEncoding is passed as the charset to decode
			// with.
			content = readContent(contentLength, this.in,this.contentEncoding,contentEncoding,this.isLeaveLineTerminators(),isChunked,hasSetCharset);
		}else{
			readBinaryDate(contentLength, this.in, contentEncoding,isChunked);
		}
	}

	/**
	 * 读取二进制数据流
	 * 
	 * @param contentLength
	 * @param in
	 * @param contentEncoding
	 * @param isChunked
	 * @throws Exception
	 */
	public void readBinaryDate(int contentLength ,InputStream in,String contentEncoding,boolean isChunked)throws Exception {
		// Without a callback the body is not consumed at all.
		if (null == this.binaryDataReadCallback) {
			return;
		}
		InputStream in2 = null;
		if (null != contentEncoding && "gzip".equalsIgnoreCase(contentEncoding)) {
			if (isChunked) {
				// 先设trunked，再压缩
				in2 = new GZIPInputStream(new ChunkedInputStream(in));
			} else {
				in2 = new GZIPInputStream(in);
			}
			// The decompressed size is unknown, so the callback gets -1 instead of the compressed
			// Content-Length.
			contentLength = -1;
		}else if(isChunked){
			in2 = new ChunkedInputStream(in);
		}else{
			in2 = in;
		}
		
		// The file name is the text after the last '/' of the final pageUrl: ".../img/a.png?v=1"
		// gives "a.png?v=1", and a URL ending in '/' gives "". The callback must read the stream
		// before go() closes the socket.
		this.binaryDataReadCallback.write(this.pageUrl, contentLength,new String(pageUrl.substring(pageUrl.lastIndexOf('/') + 1)), in2);
	}
	
	/**
	 * Decodes the body one line at a time. Bytes gather in buffer until '\n', a trailing '\r' is
	 * dropped, the line is decoded with the charset and "\r\n" is appended when terminators are
	 * kept, so bare "\n" endings come out as "\r\n".
	 */
	public static String readContent(int contentLength ,InputStream in,String setContentEncoding,String contentEncoding,boolean isLeaveLineTerminators,boolean isChunked,boolean hasSetCharset)throws Exception {
		/* 已读取的总字节数 */
		int curLen = 0;
		byte[] buffer = new byte[1024*4];
		byte[] next = null;
		StringBuffer buf = new StringBuffer();
		
		InputStream in2 = null;
		if (null != contentEncoding && "gzip".equalsIgnoreCase(contentEncoding)) {
			if (isChunked) {
				// 先设trunked，再压缩
				in2 = new GZIPInputStream(new ChunkedInputStream(in));
			} else {
				in2 = new GZIPInputStream(in);
			}
			contentLength = -1;
		}else if(isChunked){
			in2 = new ChunkedInputStream(in);
		}else{
			in2 = in;
		}
		
		// When no charset came from the header, the first bytes are read ahead and searched for a
		// charset declaration; finding none means GBK.
		if(!hasSetCharset){
			// next holds just the bytes read ahead, fewer than 1024 for a short page.
			next = in2.readNBytes(contentLength > 0 ? Math.min(contentLength, 1024) : 1024);
			String charset = parseCharSet(new byte[1024],new ByteArrayInputStream(next),contentLength);
			setContentEncoding = charset;
			if(null != setContentEncoding){
				if("gb2312".equalsIgnoreCase(setContentEncoding)){
					setContentEncoding = "GBK";
				}
			}else{
				setContentEncoding = "GBK";
			}
		}
		
		/* 以行读取，直至数据流尽尾 */
		int b = -1;
		curLen = 0;
		/* 当前行在buffer中的字节数 */
		int lineLen = 0;
		// The read-ahead bytes are consumed first and counted in curLen, so a Content-Length of
		// 3000 with 1024 bytes read ahead leaves 1976 to read from the stream.
		if(null != next){
			for(int i = 0;i < next.length;i++){
				curLen++;
				if(next[i] == 0x0A /* ('\n' & 0xFF) */){
					if(lineLen > 0 && buffer[lineLen - 1] == 0x0d /* ('\r' & 0xFF) */){
						lineLen--;
					}
					buf.append(new String(buffer, 0, lineLen,setContentEncoding));
					if(isLeaveLineTerminators)
						buf.append("\r\n");
					lineLen = 0;
				}else{
					buffer = addByte2Buffer(buffer, lineLen, (byte)(next[i] & 0xFF));
					lineLen++;
				}
			}
		}
		// With an unknown length, reading goes on until in2 reports the end of the stream.
		if (contentLength < 0) {
			while ((b = in2.read()) != -1) {
				curLen++;
				if (b == 0x0A){ /* 10 = (int)'\n' */
					if(lineLen > 0 && buffer[lineLen - 1] == 0x0d /* ('\r' & 0xFF) */){
						lineLen--;
					}
					buf.append(new String(buffer, 0, lineLen,setContentEncoding));
					if(isLeaveLineTerminators)
						buf.append("\r\n");
					lineLen = 0;
				} else {
					buffer = addByte2Buffer(buffer, lineLen, (byte)(b & 0xFF));
					lineLen++;
				}
			}
		} else {
			/* 仅仅读取至contentLength */
			while (curLen < contentLength && (b = in2.read()) != -1) {
				curLen++;
				if (b == 0x0A){ /* 10 = (int)'\n' */
					if(lineLen > 0 && buffer[lineLen - 1] == 0x0d /* ('\r' & 0xFF) */){
						lineLen--;
					}
					buf.append(new String(buffer, 0, lineLen,setContentEncoding));
					if(isLeaveLineTerminators)
						buf.append("\r\n");
					lineLen = 0;
				} else {
					buffer = addByte2Buffer(buffer, lineLen, (byte)(b & 0xFF));
					lineLen++;
				}
			}
		}
		// A final line without '\n' is added without a terminator.
		if(lineLen > 0){
			buf.append(new String(buffer, 0, lineLen,setContentEncoding));
		}
		next = null;
		setContentEncoding = null;
		return buf.toString();
	}
	
	/**
	 * Collects up to next.length bytes (fewer if contentLength is smaller), decodes them with the
	 * platform charset and takes the word after "charset=". `<meta content="text/html;
	 * charset=utf-8">` gives "utf-8". It returns null when no "charset=" is found, when no '>'
	 * follows it, or when the name is unsupported.
	 */
	public static String parseCharSet(byte[] next,InputStream in,long contentLength)throws IOException{
		/* 从页面取得前一部分数据进行判断 */
		int nextLen = 0;
		int b = -1;
		String charset = null;
		if(contentLength > 0){
			while( nextLen < contentLength && (b = in.read()) != -1){
				next[nextLen++] = (byte)(b & 0xFF);
				if(nextLen == next.length){
					break;
				}
			}
		}else{
			while( (b = in.read()) != -1){
				next[nextLen++] = (byte)(b & 0xFF);
				if(nextLen == next.length){
					break;
				}
			}
		}
		if( nextLen < next.length){
			byte[] newNext = new byte[nextLen];
			System.arraycopy(next, 0, newNext, 0, nextLen);
			next = newNext;
		}
		String content = new String(next);
		int pos = content.toLowerCase().indexOf("charset=");
		if(pos > 0){
			int endpos = pos + "charset=".length();
			int endpos2 = content.indexOf('>', endpos);
			if(endpos2 <= 0){
				return null; //无法判定编码
			}
			charset = new String(content.substring(endpos,endpos2).replaceAll("[^a-zA-Z0-9\\-_ ]", " ").trim());
			endpos2 = charset.indexOf(' ');
			if(endpos2 > 0){
				charset = new String(charset.substring(0,endpos2));
			}
			if(!Charset.isSupported(charset)){
				return null; //无法判定编码 
			}
		}
		return charset;
	}

	/**
	 * Returns the array to keep using. When full, it grows by 1024, so a 4096-byte buffer at index
	 * 4096 becomes 5120 bytes long.
	 */
	private static byte[] addByte2Buffer(byte[] buffer,int curLen,byte b){
		if(curLen < buffer.length){
			buffer[curLen] = b;
			return buffer;
		}else{
			byte[] newBuffer = new byte[curLen + 1024];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			newBuffer[curLen] = b;
			return newBuffer;
		}
	}
	
	/**
	 * Reads bytes up to the first '\n' and takes the token between the first two spaces: "HTTP/1.1
	 * 302 Found\r\n" sets responseCode to 302. If the stream ends first, the method returns and
	 * responseCode stays -1, so go() neither redirects nor reads. A line without two spaces throws
	 * IOException.
	 */
	protected void readResponseStatus() throws Exception {
		String line = null;
		int c0 = -1;
		StringBuffer buf = new StringBuffer();
		while ((c0 = in.read()) != -1) {
			buf.append((char)(c0&0xFF));
			if (c0 == 0x0A) { /*10='\n'  */
				break;
			}
		}
		if (c0 != 0x0A) {
			return; // 数据流结束，未读到完整的状态行
		}
		line = buf.toString();
		int pos1 = line.indexOf(' ');
		if (pos1 > 0) {
			int pos2 = line.indexOf(' ', pos1 + 1);
			if (pos2 > 0) {
				responseCode = Integer.parseInt(new String(line.substring(pos1 + 1, pos2)));
				switch (responseCode) {
				case 400:
				case 401:
				case 402:
				case 403:
				case 404:
				case 405:
				case 406:
				case 407:
				case 408:
				case 409:
				case 410:
				case 411:
				case 412:
				case 413:
				case 414:
				case 415:
				case 416:
				case 417:
					throw new FileNotFoundException(this.pageUrl);
				case 500:
				case 501:
				case 502:
				case 503:
				case 504:
				case 505:
					throw new FileNotFoundException(this.pageUrl);
				default:
					break;
				}
			} else {
				throw new IOException("");
			}
		} else {
			throw new IOException("");
		}
	}

	/**
	 * Reads raw bytes until a '\n' is followed by '\r', which marks the blank line; the byte after
	 * that '\r' is also read so the body starts clean. Any other byte after '\n' is pushed back
	 * for the next header.
	 */
	protected void readHeaders() throws Exception {
		if (null != gotHeaders) {
			gotHeaders.clear();
		}
		String line = null;
		int c0 = -1;
		StringBuffer buf = new StringBuffer();
		/* read all headers from stream */
		while ((c0 = in.read()) != -1) {
			buf.append((char)(c0&0xFF));
			if (c0 == 0x0A) { 
				int c1 = in.read();
				if(c1 == 0x0D){ //13 = '\r'				
					//the client should ignore the last "\r\n"(CRLF),socket separater.
					c1  = in.read(); 
					break;
				}else{
					in.unread(c1);
					continue;
				}
			}
		}
		line = buf.toString();
		// Splitting on both CR and LF with empty tokens dropped leaves one string per header line.
		String[] headers = splitWorker(line, "\r\n", -1, false);
		for (int i = 0; i < headers.length; i++) {
			int pos = headers[i].indexOf(':');
			// Lines without ':' are skipped. Names keep their case and a repeated name keeps its
			// last value, except Set-Cookie, whose full values, attributes included, go to
			// cookies.
			if (pos >= 0) {
				String key = new String(headers[i].substring(0, pos));
				String value = new String(headers[i].substring(pos + 1).trim());
				if (key.equalsIgnoreCase("Set-Cookie")) {
					// A HashSet is made on the first Set-Cookie because the field starts null.
					if(cookies == null || cookies == Collections.<String>emptySet())
						cookies = new HashSet<String>();
					cookies.add(value);
				} else {
					gotHeaders.put(key, value);
				}
			}
		}
	}

	/**
	 * Adds a default for each standard header the caller has not set; containsKey is
	 * case-sensitive, so "host" set by the caller still gets a default "Host" too. Caller headers
	 * follow in map order.
	 */
	protected String getRequestHeadersString() {
		StringBuffer requestBuffer = new StringBuffer();
		if (!requestHeaders.containsKey("Host")) {
			requestBuffer.append("Host: ");
			requestBuffer.append(host);
			requestBuffer.append("\r\n");
		}
		if (!requestHeaders.containsKey("User-Agent")) {
			requestBuffer.append("User-Agent: ");
			requestBuffer.append("Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.0.11) Gecko/2009060215 Firefox/3.0.11");
			requestBuffer.append("\r\n");
		}
		if (!requestHeaders.containsKey("Accept")) {
			requestBuffer.append("Accept: ");
			requestBuffer.append("text/html,application/xhtml+xml,application/xml,image/gif,image/x-xbitmap,image/jpeg,image/pjpeg;q=0.9,*/*;q=0.8");
			requestBuffer.append("\r\n");
		}

		if (!requestHeaders.containsKey("Accept-Encoding")) {
			requestBuffer.append("Accept-Encoding: ");
			requestBuffer.append("gzip,deflate");
			requestBuffer.append("\r\n");
		}

		if (!requestHeaders.containsKey("Accept-Language")) {
			requestBuffer.append("Accept-Language: ");
			requestBuffer.append("zh-cn,zh;q=0.5");
			requestBuffer.append("\r\n");
		}

		if (!requestHeaders.containsKey("Accept-Charset")) {
			requestBuffer.append("Accept-Charset: ");
			requestBuffer.append("gb2312,utf-8;q=0.7,*;q=0.7");
			requestBuffer.append("\r\n");
		}

		if (!requestHeaders.containsKey("Keep-Alive")) {
			requestBuffer.append("Keep-Alive: ");
			requestBuffer.append("300");
			requestBuffer.append("\r\n");
		}

		if (!requestHeaders.containsKey("Connection")) {
			requestBuffer.append("Connection: ");
			requestBuffer.append("keep-alive");
			requestBuffer.append("\r\n");
		}
		if (!requestHeaders.containsKey("Referer")) {
			requestBuffer.append("Referer: ");
			int firstMultipleSlash = StringUtils.indexOf(getPageUrl(), '/', 10);
			if (firstMultipleSlash > 0)
				requestBuffer.append(StringUtils.substring(getPageUrl(), 0, firstMultipleSlash));
			else
				requestBuffer.append(getPageUrl());
			requestBuffer.append("\r\n");
		}
		
		// oldCookie holds the constructor's cookies, or the merged set after a redirect; an empty
		// or null set sends no Cookie header.
		String cookieString = makeCookie(oldCookie); //保护原有的cookie.
		if (null != cookieString) {
			requestBuffer.append("Cookie: ");
			requestBuffer.append(cookieString);
			requestBuffer.append("\r\n");
		}
		for(String key : requestHeaders.keySet()){
			requestBuffer.append(key);
			requestBuffer.append(": ");
			requestBuffer.append(requestHeaders.get(key));
			requestBuffer.append("\r\n");
		}
		return requestBuffer.toString();
	}

	public int getMaxRedirectDepth() {
		return maxRedirectDepth;
	}

	public void setMaxRedirectDepth(int maxRedirectDepth) {
		this.maxRedirectDepth = maxRedirectDepth;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public boolean isReadContent() {
		return readContent;
	}

	public void setReadContent(boolean readContent) {
		this.readContent = readContent;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public boolean isLeaveLineTerminators() {
		return leaveLineTerminators;
	}

	public void setLeaveLineTerminators(boolean leaveLineTerminators) {
		this.leaveLineTerminators = leaveLineTerminators;
	}

	/**
	 * A read-only view; lookups are case-sensitive against the names the server sent.
	 */
	public Map<String, String> getHeaders() {
		if(null == gotHeaders){
			return Collections.emptyMap();
		}
		return Collections.unmodifiableMap(gotHeaders);
	}

	public String getHeader(String name){
		if(null == gotHeaders){
			return null;
		}
		return gotHeaders.get(name);
	}
	
	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public String getContent() {
		return content;
	}

	public void setBinaryDataReadCallback(BinaryDataReadCallback binaryDataReadCallback) {
		this.binaryDataReadCallback = binaryDataReadCallback;
	}

	/**
	 * On the first add, the shared immutable empty map is swapped, by identity check, for a
	 * HashMap of this instance's own.
	 */
	public void addRequestHeader(String key,String value){
		if(requestHeaders == Collections.<String,String>emptyMap()){
			requestHeaders = new HashMap<String,String>();
		}
		requestHeaders.put(key, value);
	}
	public void removeRequestHeader(String key){
		requestHeaders.remove(key);
	}
	public void addRequestHeaders(Map<String,String> headers){
		if(null == headers || headers.size() == 0){
			return;
		}
		if(requestHeaders == Collections.<String,String>emptyMap()){
			requestHeaders = new HashMap<String,String>();
		}
		requestHeaders.putAll(headers);
	}
	/**
	 * Returns the live set of received Set-Cookie values, not the cookies passed in to be sent.
	 */
	public Set<String> getCookies() {
		if(null == cookies){
			return Collections.emptySet();
		}
		return cookies;
	}
	/**
	 * Null is ignored; a non-null set is kept by reference as the cookies to send.
	 */
	public void setCookies(Set<String> cookies) {
		if(null != cookies){
			this.oldCookie = cookies;
		}
	}
	/**
	 * Joins with ";" and no space, in set iteration order: {"a=1","b=2"} may give "a=1;b=2". A
	 * null or empty set gives null.
	 */
	public static String makeCookie(Set<String> cookie) {
		if (null != cookie && !cookie.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			String[] cs = cookie.toArray(new String[0]);
			for (int i = 0; i < cs.length - 1; i++) {
				sb.append(cs[i]).append(";");
			}
			if (cs.length > 0) {
				sb.append(cs[cs.length - 1]);
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Gets the final URL, the length (-1 when unknown or gzip), the file name and the body stream
	 * with chunked and gzip decoding already applied.
	 */
	public interface BinaryDataReadCallback {
		public void write(String pageUrl,int contentLength,String fileName,InputStream in)throws Exception;
	}

	/**
	 * Lists the received headers as "name: value" lines, then one Set-Cookie line per received
	 * cookie, then the content or a warning if none was read.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(String key : gotHeaders.keySet()){
			sb.append(key);
			sb.append(": ");
			sb.append(gotHeaders.get(key));
			sb.append("\r\n");
		}
		if(null != cookies){
			for(Iterator<String> iter = cookies.iterator();iter.hasNext();){
				sb.append("Set-Cookie: ");
				sb.append(iter.next());
				sb.append("\r\n");
			}
		}
		if(null != content){
			sb.append(content);
		}else{
			sb.append("Warn:Content havn't been read.");
		}
		return sb.toString();
	}

	/**
	 * 清除已接收的头信息和已设置的请求头
	 */
	public void clear() {
		// Resets only the received and request headers; cookies, content and the redirect count
		// are kept.
		if (null != gotHeaders) {
			gotHeaders.clear();
		}
		this.requestHeaders.clear();
	}

	
	/**
	 * Splits on any character in separatorChars, or on whitespace when it is null. A max of -1
	 * means no limit, and with preserveAllTokens false, runs of separators give no empty tokens:
	 * "A: 1\r\nB: 2\r\n" gives ["A: 1", "B: 2"]. A null string gives null and an empty one an
	 * empty array.
	 */
	private static String[] splitWorker(String str, String separatorChars,int max, boolean preserveAllTokens) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		if (len == 0) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		int sizePlus1 = 1;
		int i = 0, start = 0;
		boolean match = false;
		boolean lastMatch = false;
		if (separatorChars == null) {
			// Null separator means use whitespace
			while (i < len) {
				if (Character.isWhitespace(str.charAt(i))) {
					if (match || preserveAllTokens) {
						lastMatch = true;
						// Once max tokens are reached, i jumps to the end so the last token takes
						// the rest of the string.
						if (sizePlus1++ == max) {
							i = len;
							lastMatch = false;
						}
						list.add(new String(str.substring(start, i)));
						match = false;
					}
					start = ++i;
					continue;
				}
				lastMatch = false;
				match = true;
				i++;
			}
		} else if (separatorChars.length() == 1) {
			// Optimise 1 character case
			char sep = separatorChars.charAt(0);
			while (i < len) {
				if (str.charAt(i) == sep) {
					if (match || preserveAllTokens) {
						lastMatch = true;
						if (sizePlus1++ == max) {
							i = len;
							lastMatch = false;
						}
						list.add(new String(str.substring(start, i)));
						match = false;
					}
					start = ++i;
					continue;
				}
				lastMatch = false;
				match = true;
				i++;
			}
		} else {
			// standard case
			while (i < len) {
				if (separatorChars.indexOf(str.charAt(i)) >= 0) {
					if (match || preserveAllTokens) {
						lastMatch = true;
						if (sizePlus1++ == max) {
							i = len;
							lastMatch = false;
						}
						list.add(new String(str.substring(start, i)));
						match = false;
					}
					start = ++i;
					continue;
				}
				lastMatch = false;
				match = true;
				i++;
			}
		}
		if (match || (preserveAllTokens && lastMatch)) {
			list.add(new String(str.substring(start, i)));
		}
		return list.toArray(new String[list.size()]);
	}

	
	/** 使用平台默认证书校验的ssl上下文构建 */
	public static SSLContext createSSLContext() throws KeyManagementException, NoSuchAlgorithmException {
		// Use the platform's default trust managers
		SSLContext sc = SSLContext.getInstance("SSL");
		// Null key and trust managers make the context use the platform's default ones.
		sc.init(null, null, new SecureRandom());
		
		return sc;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	/**
	 * Milliseconds; applied in openConnection, so it must be set before go().
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
}
