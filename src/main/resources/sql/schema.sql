-- webbace系统库表结构（PostgreSQL），可重复执行
-- 访问日志表按月创建：sa_visit_log_yyyyMM（WebMapper.createVisitLogTable）

-- 不检查权限的URL：check_flag 0 不检查，1 只检查Session
create table if not exists sa_no_valid_url (
	url varchar(200) primary key,
	check_flag varchar(1) not null default '0'
);

-- 需要检查权限的URL与功能模块（func_id为大写的URL最后一段）
create table if not exists sa_func_url (
	url varchar(200) not null,
	func_id varchar(64) not null,
	sys_id varchar(64),
	primary key (url, func_id)
);

-- 功能模块名称
create table if not exists sa_func (
	func_id varchar(64) primary key,
	func_name varchar(200)
);

-- 公司维度层级：parent_dim_id为上级维度
create table if not exists sa_dim (
	company_id varchar(64) not null,
	dim_id varchar(64) not null,
	parent_dim_id varchar(64),
	dim_name varchar(200),
	primary key (company_id, dim_id)
);

-- 用户在维度上的授权编码
create table if not exists sa_user_dim_code (
	user_id varchar(64) not null,
	dim_id varchar(64) not null,
	code_value varchar(64) not null,
	primary key (user_id, dim_id, code_value)
);

-- 公司存储库，db_url为空时使用系统库
create table if not exists sa_company_db (
	company_id varchar(64) primary key,
	db_id varchar(64),
	db_name varchar(100),
	db_type varchar(32) not null,
	db_url varchar(500),
	db_user varchar(100),
	db_password varchar(200),
	db_driver varchar(200),
	db_schema varchar(64) not null,
	db_table_space varchar(64)
);

-- 地区：一行一个区县，直辖市mcp_flag为1且city与province同名
create table if not exists sa_area (
	province varchar(64) not null,
	city varchar(64) not null,
	county varchar(64) not null,
	mcp_flag varchar(1) not null default '0'
);

-- 登录页不检查Session
insert into sa_no_valid_url (url, check_flag) values ('/platform/login', '0') on conflict do nothing;

-- 公司存储库中的维度表<db_schema>.dim_<company_id>的结构，如：
-- create table public.dim_1001 (
-- 	dim_id varchar(64) not null,
-- 	code_value varchar(64) not null,
-- 	label_value varchar(200),
-- 	order_value integer,
-- 	parent_code_value varchar(64)
-- );
